package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.DirectoryServiceConnectionException;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.LocalOSDomainRegistrationException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;

import java.net.URI;
import java.util.List;

/**
 * Manages the domains (identity sources) of the server: the system domain, the local OS domain
 * and external directories.
 */
public interface DomainManagement {

   /** User name and password the server binds to a directory with. */
   public static final class AuthenticationCredentails {
      private final String _username;
      /**
       * Keeps the very array passed in, not a copy; getPassword returns that same array.
       */
      private final char[] _password;

      public AuthenticationCredentails(String username, char[] password) {
         _username = username;
         _password = password;
      }

      public String getUsername() {
         return _username;
      }

      /**
       * Returns the stored array itself. Clearing or changing it changes the credentials this
       * object holds.
       */
      public char[] getPassword() {
         return _password;
      }
   }

   /**
    * Each failure has its own exception: connection, authentication, then permission.
    */
   void probeConnectivity(URI serviceUri, ExternalDomain.AuthenticationType authenticationType,
      AuthenticationCredentails authenticationCredentials)
      throws DirectoryServiceConnectionException, NotAuthenticatedException, NoPermissionException;

   /**
    * domainAlias names a second domain under which the same principals appear; Principal.getAlias
    * gives a principal's id there.
    */
   void addExternalDomain(ExternalDomain.Type serverType, String domainName, String domainAlias,
      ExternalDomainDetails details, ExternalDomain.AuthenticationType authnType,
      AuthenticationCredentails authnCredentials) throws DuplicateDomainNameException;

   void registerLocalOSDomain(String domainName) throws DuplicateDomainNameException, NotAuthenticatedException,
      NoPermissionException, LocalOSDomainRegistrationException;

   Domains getDomains();

   ExternalDomain findExternalDomain(String filter);

   String getSystemDomainName();

   String getLocalOSDomainName();

   void updateExternalDomainDetails(String name, ExternalDomainDetails details) throws DomainNotFoundException;

   void updateExternalDomainAuthnType(String name, ExternalDomain.AuthenticationType authnType,
      AuthenticationCredentails authnCredentials) throws DomainNotFoundException;

   void deleteDomain(String name) throws DomainNotFoundException;

   List<String> getDefaultDomains();

   void setDefaultDomains(List<String> domainNames) throws DomainNotFoundException, DuplicateDomainNameException;
}
