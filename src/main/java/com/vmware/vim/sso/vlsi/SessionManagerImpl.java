/*
 * Handles login and logout for the caller's server session, and stores a per-session locale. Both
 * login and logout get the request's Activation by casting the future to ServerFuture and wrap it
 * in AuthDataHelper. Login stores the request's authorization data in the session unless a
 * different user is already there. Logout refuses a signed request and closes the session. The
 * locale lives in the session as a Locales.SessionObject under the key "locale", and every locale
 * read falls back to "en" when none is set.
 */
package com.vmware.vim.sso.vlsi;

import com.vmware.vim.binding.sso.SessionManager;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.sso.admin.vlsi.util.AuthDataHelper;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.session.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Login, logout and session locale handling. The locale is kept in the session
 * as a SessionObject.
 */
public class SessionManagerImpl extends ManagedObjectBase implements SessionManager {

   private static final Log log = LogFactory.getLog(SessionManagerImpl.class);


   public SessionManagerImpl(String moId, AdapterServer server) {
      super(moId, server);
   }


   @Override
   public void login(Future<Void> future) {
      log.info("Login called");
      // Assumes the framework always passes a ServerFuture. Any other Future type would throw
      // ClassCastException here.
      AuthDataHelper authDataHelper = new AuthDataHelper(((ServerFuture) future).getActivation());
      AuthorizationData authData = authDataHelper.getRequestAuthData();
      // A request without authorization data fails with InvalidArgument and leaves the session
      // untouched.
      if (authData == null) {
         log.error("Authentication information is missing");
         future.setException(new InvalidArgument());
         return;
      }

      // Here a null return is treated as a first login, and a non-null return as the data already
      // held by the session.
      AuthorizationData existingAuthData = authDataHelper
         .setSessionAuthDataIfNotExist(authData);
      if (existingAuthData == null) {
         if (log.isInfoEnabled()) {
            log.info(String.format("%s logged in successfully.", authData));
         }
         future.set();

      } else if (existingAuthData.getUserId().equals(authData.getUserId())) {
         if (log.isInfoEnabled()) {
            log.info(String.format("%s logged in while she has already been logged in",
               authData));
         }
         future.set();

      } else {
         // A different user cannot take over the session. The request fails with InvalidRequest
         // and the first user stays logged in.
         log.warn(String.format(
            "%s login failed because user %s is already logged in.", authData,
            existingAuthData.getUserId()));
         future.setException(new InvalidRequest());
      }
   }


   @Override
   public void logout(Future<Void> future) {
      log.info("Logout called");
      Activation activation = ((ServerFuture) future).getActivation();
      AuthDataHelper authDataHelper = new AuthDataHelper(activation);

      // non-empty authData within this Future indicates
      // that the method that triggered the logout has been signed
      AuthorizationData authData;
      // A signed logout fails with InvalidRequest before the session is examined.
      if ((authData = authDataHelper.getRequestAuthData()) != null) {
         log.error(authData + " has signed the logout request");
         future.setException(new InvalidRequest());
         return;
      }

      authData = authDataHelper.getSessionAuthData();
      // The session is closed only when it holds authorization data. An anonymous logout still
      // completes successfully.
      if (authData != null) {
         Session session = activation.getSession();
         assert session != null;
         session.closeSession();
         log.info(authData + " logged out.");
      } else {
         log.warn("Anonymous user logged out!");
      }

      future.set();
   }


   @Override
   public void getDefaultLocale(Future<String> f) {
      // Returns the literal "en", which matches Helper.DEFAULT_LOCALE but does not read it.
      f.set("en");
   }

   static class Locales {

      /**
       * Holds a mutable locale value, and its sessionClosed callback only logs.
       */
      static class SessionObject implements com.vmware.vim.vmomi.server.session.SessionObject
      {
         private String locale;


         public String getLocale() {
            return locale;
         }


         public void setLocale(String locale) {
            this.locale = locale;
         }


         public SessionObject(String locale) {
            this.locale = locale;
         }


         @Override
         public String toString() {
            return super.toString() + "{locale: " + locale + "}";
         }


         @Override
         public void sessionClosed() {
            log.debug("Session closed. Session object: " + this);
         }
      }

      static class Helper {

         private static final String DEFAULT_LOCALE = "en";

         private static final String LOCALE = "locale";


         /**
          * Replaces any earlier locale object under the same key. The value is not checked against
          * getSupportedLocales. Storing null makes getLocale fall back to "en".
          */
         public static void setSessionLocale(Future f, String locale) {
            ServerFuture sf = (ServerFuture) f;
            Activation activation = sf.getActivation();
            Session session = activation.getSession();
            SessionObject so = new SessionObject(locale);
            session.putSessionObject(LOCALE, so);
         }


         public static String getSessionLocale(Future f) {
            ServerFuture sf = (ServerFuture) f;
            Activation activation = sf.getActivation();
            Session session = activation.getSession();

            com.vmware.vim.vmomi.server.session.SessionObject so = (session
               .getSessionObject(LOCALE));

            String res;

            if (null != so) {
               // Assumes anything stored under "locale" was put there by setSessionLocale.
               SessionObject lso = (SessionObject) so;
               res = lso.getLocale();

            } else {
               res = null;
            }

            return res;
         }


         public static String getDefaultLocale() {
            return DEFAULT_LOCALE;
         }


         /**
          * For example, a fresh session gives "en", while after setLocale("de") it gives "de".
          */
         public static String getLocale(Future<String> f) {
            String locale = getSessionLocale(f);

            if (null == locale) {
               locale = getDefaultLocale();
            }

            return locale;
         }


         public static String[] getSupportedLocales() {
            return new String[] { DEFAULT_LOCALE };
         }
      }
   }


   @Override
   public void getLocale(Future<String> f) {
      String locale = Locales.Helper.getLocale(f);

      f.set(locale);
   }


   @Override
   public void getSupportedLocales(Future<String[]> f) {
      f.set(Locales.Helper.getSupportedLocales());
   }


   @Override
   public void setLocale(String locale, Future<String> f) {
      Locales.Helper.setSessionLocale(f, locale);
      // Echoes the locale as read back from the session, so a null argument reports "en".
      f.set(Locales.Helper.getLocale(f));
   }
}
