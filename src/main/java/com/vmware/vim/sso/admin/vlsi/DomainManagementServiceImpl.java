/*
 * Serves domain administration as a remote managed object: each operation converts its VMODL
 * arguments, forwards them to a DomainManagement delegate and converts any result back. Apart from
 * getSslCertificateManager, every method wraps its work in an anonymous VmodlMethod whose
 * getAuditLog() builds a message from the arguments and whose call() does the conversion and
 * delegate call, then gives that object, the caller's future and the class logger to
 * VmodlEnhancer.invokeVmodlMethod. Methods with no result return null from call() for their Void
 * future. Authentication type strings always pass through domainAuthnTypeFromVmodl before reaching
 * the delegate.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.admin.DomainManagementService;
import com.vmware.vim.binding.sso.admin.Domains;
import com.vmware.vim.binding.sso.admin.ExternalDomainDetails;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.ExternalDomain;
import com.vmware.vim.sso.admin.exception.DirectoryServiceConnectionException;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer.VmodlMethod;
import com.vmware.vim.sso.admin.vlsi.util.VmodlTypeConvertions;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DomainManagementServiceImpl extends ManagedObjectBase implements
   DomainManagementService {

   private static final Log log = LogFactory
         .getLog(DomainManagementServiceImpl.class);

   private final DomainManagement _delegate;
   /**
    * Reference to a separate managed object, fixed at construction and handed out unchanged by
    * getSslCertificateManager; this class never calls through it.
    */
   private final ManagedObjectReference _sslCertMgrMoRef;

   public DomainManagementServiceImpl(final String managedObjectId,
         final AdapterServer adapterServer,
         final DomainManagement domainManagement,
         final ManagedObjectReference sslCertMgrMoRef) {
      super(managedObjectId, adapterServer);
      // Both asserts run only when assertions are enabled, so otherwise a null delegate or
      // reference is accepted here and only fails, if at all, when later used.
      assert domainManagement != null;
      assert sslCertMgrMoRef != null;
      this._delegate = domainManagement;
      this._sslCertMgrMoRef = sslCertMgrMoRef;
   }

   @Override
   public void probeConnectivity(final URI serviceUri,
         final String authenticationType,
         final AuthenticationCredentails authnCredentials,
         final Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return String.format("Probing connectivity to '%s'", serviceUri);
         }

         @Override
         public Void call() throws DirectoryServiceConnectionException,
               NotAuthenticatedException {
            // Only connectivity is tested here, nothing is stored; a failed probe leaves call() as
            // DirectoryServiceConnectionException and success yields a null Void.
            _delegate.probeConnectivity(serviceUri,
                  VmodlTypeConvertions.domainAuthnTypeFromVmodl(authenticationType),
                  VmodlTypeConvertions.fromVmodl(authnCredentials));
            return null;
         }
      }, future, log);
   }

   @Override
   public void addExternalDomain(final String serverType,
         final String domainName, final String domainAlias,
         final ExternalDomainDetails details, final String authenticationType,
         final AuthenticationCredentails authnCredentials,
         final Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return String.format(
                  "Adding external domain with name '%s' and alias '%s'",
                  domainName, domainAlias);
         }

         @Override
         public Void call() throws DuplicateDomainNameException,
               NotAuthenticatedException {
            // Enum.valueOf needs serverType to match an ExternalDomain.Type constant name exactly,
            // case included; an unknown name throws IllegalArgumentException and null throws
            // NullPointerException, both before the delegate is reached.
            _delegate.addExternalDomain(
                  ExternalDomain.Type.valueOf(serverType), domainName,
                  domainAlias, VmodlTypeConvertions.fromVmodl(details),
                  VmodlTypeConvertions.domainAuthnTypeFromVmodl(authenticationType),
                  VmodlTypeConvertions.fromVmodl(authnCredentials));
            return null;
         }
      }, future, log);
   }

   @Override
   public void registerLocalOSDomain(final String domainName,
         final Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return String.format("Registering local OS domain '%s'", domainName);
         }

         @Override
         public Void call() throws DuplicateDomainNameException,
               NotAuthenticatedException {
            // The name is passed through unconverted; a name already in use is declared to fail
            // with DuplicateDomainNameException.
            _delegate.registerLocalOSDomain(domainName);
            return null;
         }
      }, future, log);
   }

   @Override
   public void getDomains(final Future<Domains> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Domains>() {
         @Override
         public String getAuditLog() {
            return "Getting the domains";
         }

         @Override
         public Domains call() throws NotAuthenticatedException {
            return VmodlTypeConvertions.toVmodl(_delegate.getDomains());
         }
      }, future, log);
   }

   @Override
   public void findExternalDomain(final String name,
         final Future<com.vmware.vim.binding.sso.admin.ExternalDomain> future) {
      // The binding's ExternalDomain is written fully qualified because the simple name
      // ExternalDomain is already imported for the sso.admin type that addExternalDomain uses.
      VmodlEnhancer
            .invokeVmodlMethod(
                  new VmodlMethod<com.vmware.vim.binding.sso.admin.ExternalDomain>() {
                     @Override
                     public String getAuditLog() {
                        return String.format("Finding external domain '%s'",
                              name);
                     }

                     @Override
                     public com.vmware.vim.binding.sso.admin.ExternalDomain call()
                           throws NotAuthenticatedException {
                        return VmodlTypeConvertions.toVmodl(_delegate
                              .findExternalDomain(name));
                     }
                  }, future, log);
   }

   @Override
   public void getSystemDomainName(final Future<String> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<String>() {
         @Override
         public String getAuditLog() {
            return "Getting system domain name";
         }

         // Unlike the other call() bodies, this one declares no checked exception, so the
         // delegate's getSystemDomainName throws none.
         @Override
         public String call() {
            return _delegate.getSystemDomainName();
         }
      }, future, log);
   }

   @Override
   public void getLocalOSDomainName(final Future<String> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<String>() {
         @Override
         public String getAuditLog() {
            return "Getting local OS domain name";
         }

         @Override
         public String call() throws NotAuthenticatedException {
            return _delegate.getLocalOSDomainName();
         }
      }, future, log);
   }

   @Override
   public void updateExternalDomainDetails(final String name,
         final ExternalDomainDetails details, final Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            // The details are converted here just to build the message, so fromVmodl runs twice
            // per update, once for the log and once in call().
            return String.format("Updating external domain '%s' details to '%s'",
                  name, VmodlTypeConvertions.fromVmodl(details));
         }

         @Override
         public Void call() throws DomainNotFoundException,
               NotAuthenticatedException {
            _delegate.updateExternalDomainDetails(name,
                  VmodlTypeConvertions.fromVmodl(details));
            return null;
         }
      }, future, log);
   }

   @Override
   public void updateExternalDomainAuthnType(final String name,
         final String authnType,
         final AuthenticationCredentails authnCredentials,
         final Future<Void> future) {
      VmodlEnhancer
            .invokeVmodlMethod(new VmodlMethod<Void>() {
               @Override
               public String getAuditLog() {
                  // The message names only the new authentication type, not the domain being
                  // changed.
                  return String
                        .format(
                              "Updating external domain authentication type to '%s'",
                              authnType);
               }

               @Override
               public Void call() throws DomainNotFoundException,
                     NotAuthenticatedException {
                  // The type string and the credentials are converted separately before the
                  // delegate updates the named domain; an unknown name is declared to fail with
                  // DomainNotFoundException.
                  _delegate.updateExternalDomainAuthnType(name,
                        VmodlTypeConvertions.domainAuthnTypeFromVmodl(authnType),
                        VmodlTypeConvertions.fromVmodl(authnCredentials));
                  return null;
               }
            }, future, log);
   }

   @Override
   public void deleteDomain(final String name,
         final Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return String.format("Deleting domain '%s'", name);
         }
         @Override
         public Void call() throws DomainNotFoundException,
               NotAuthenticatedException {
            _delegate.deleteDomain(name);
            return null;
         }
      }, future, log);
   }

   @Override
   public void getSslCertificateManager(final Future<ManagedObjectReference> future) {
      // Answers directly through future.set instead of VmodlEnhancer, so this method writes no
      // audit message and never reaches the delegate; the result is always the reference given to
      // the constructor.
      future.set(_sslCertMgrMoRef);
   }

   @Override
   public void setDefaultDomains(final String[] domainNames,
         final Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            // Arrays.deepToString prints a null array as "null", so the message is built safely
            // even when no names are passed.
            return "Setting default domains to " + Arrays.deepToString(domainNames);
         }

         @Override
         public Void call() throws DomainNotFoundException,
               DuplicateDomainNameException, NotAuthenticatedException {
            // A null or empty array both become an immutable empty list, so the delegate never
            // sees null; otherwise Arrays.asList wraps the array as a fixed-size list, e.g.
            // {"a.local","b.local"} becomes a two-element list in the same order.
            _delegate.setDefaultDomains(
                  domainNames == null || domainNames.length == 0 ? Collections
                        .<String> emptyList() : Arrays.asList(domainNames));
            return null;
         }
      }, future, log);
   }

   @Override
   public void getDefaultDomains(final Future<String[]> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<String[]>() {
         @Override
         public String getAuditLog() {
            return "Getting default domains";
         }

         @Override
         public String[] call() throws NotAuthenticatedException {
            final List<String> defaultDomains = _delegate.getDefaultDomains();
            // An empty list is reported as null rather than a zero-length array, matching
            // setDefaultDomains, which takes null as no defaults; e.g. [] gives null and
            // ["a.local"] gives a one-element array.
            return !defaultDomains.isEmpty() ? defaultDomains
                  .toArray(new String[defaultDomains.size()]) : null;
         }
      }, future, log);
   }
}
