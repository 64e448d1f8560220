/*
 * Supplies identifiers of the local server, fetched through admin commands and lookups. The
 * default security domain GUID, the internal identity source (its GUID and domain name together)
 * and the home instance id are each fetched on first use and kept in a field. Each of these fields
 * is guarded by its own lock, using a null check, the lock and a second null check. Lookup
 * failures are logged as fatal and rethrown as IllegalStateException.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.admin.util.SecurityDomainUtils;
import com.rsa.command.CommandException;
import com.rsa.registry.GetDeploymentUUIDCommand;
import com.rsa.registry.GetHomeInstanceCommand;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.IdentitySourceDtoLookup;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.IdentitySourceDtoLookupImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerConstantsImpl
      implements ServerConstants {
   private static final Log log = LogFactory.getLog(ServerConstantsImpl.class);
   /**
    * Appended to the success log message of a retrieval.
    */
   private static final String FROM_PART = " from Castle server";

   /**
    * One lock per value, so a slow first lookup of one value does not block the first lookup of
    * another.
    */
   private final Object _defaultSecurityDomainLock = new Object();
   private final Object _internalIdentitySourceLock = new Object();
   private final Object _homeInstanceIdLock = new Object();

   private String _defaultSecurityDomain;
   /**
    * Holds both the GUID and the domain name from one lookup, so the two getters that read it
    * return values from the same lookup.
    */
   private IdentitySourceFields _internalIdentitySource;
   private String _homeInstanceId;
   private String _deploymentId;
   private final Object _deploymentIdLock = new Object();

   private final CommandExecutor _exec;

   public ServerConstantsImpl(CommandExecutor exec) {
      // Checked only when assertions are enabled.
      assert exec != null;

      _exec = exec;
   }


   @Override
   public String getDefaultSecurityDomain() {
      return lazyGetDefaultSecurityDomainGuid();
   }

   @Override
   public String getInternalIdentitySource() {
      // Both this getter and getSystemDomainName go through the same lazy lookup; whichever runs
      // first fills both values.
      return lazyGetInternalIdentitySourceFields()._isGuid;
   }

   @Override
   public String getSystemDomainName() {
      return lazyGetInternalIdentitySourceFields()._domainName;
   }

   @Override
   public String getHomeInstanceId() {
      return lazyGetHomeInstanceId();
   }

   @Override
   public String getDeploymentId() {
      return lazyGetDeploymentId();
   }


   private String lazyGetDeploymentId() {
      // Null check, lock, then a second check; a thread that waited on the lock returns the field
      // if it was set meanwhile, otherwise the deployment UUID command runs and its result is
      // returned.
      if (_deploymentId == null) {
         synchronized (_deploymentIdLock) {
            if (_deploymentId != null) {
               return _deploymentId;
            }

            final GetDeploymentUUIDCommand cmd = new GetDeploymentUUIDCommand();
            try {
               _exec.execute(cmd);
            }
            catch (final CommandException e) {
               log.fatal(e.getMessage(), e);
               throw new IllegalStateException(e.getMessage(), e);
            }
            return cmd.getDeploymentUUID();
         }
      }
      return _deploymentId;
   }

   /**
    * Lazy Singleton pattern
    *
    * @return the defaultSecurityDomain GUID
    */
   private String lazyGetDefaultSecurityDomainGuid() {
      if (_defaultSecurityDomain == null) {
         synchronized (_defaultSecurityDomainLock) {
            // Re-checked under the lock so a thread that was waiting does not repeat a lookup that
            // another thread has just finished.
            if (_defaultSecurityDomain == null) {
               _defaultSecurityDomain = DtoUtil.getGuid(retrieveDefaultSecurityDomain());
            }
         }
      }
      return _defaultSecurityDomain;
   }

   /**
    * Lazy Singleton pattern
    *
    * @return {@link IdentitySourceFields} instance if internal IS GUID and the
    *         domain name
    */
   private IdentitySourceFields lazyGetInternalIdentitySourceFields() {
      if (_internalIdentitySource == null) {
         synchronized (_internalIdentitySourceLock) {
            if (_internalIdentitySource == null) {
               // The DTO is reduced to its GUID and domain name and stored as one object, so
               // readers see both values or neither.
               final IdentitySourceDTO isDTO = retrieveInternalIdentitySource();
               _internalIdentitySource =
                     new IdentitySourceFields(DtoUtil.getGuid(isDTO),
                                              DtoUtil.getDomainName(isDTO));
            }
         }
      }
      return _internalIdentitySource;
   }

   /**
    * Lazy Singleton pattern
    *
    * @return the homeInstance GUID
    */
   private String lazyGetHomeInstanceId() {
      if (_homeInstanceId == null) {
         synchronized (_homeInstanceIdLock) {
            if (_homeInstanceId == null) {
               _homeInstanceId = retrieveHomeInstanceId();
            }
         }
      }
      return _homeInstanceId;
   }

   /**
    * @return default security domain
    */
   private SecurityDomainDTO retrieveDefaultSecurityDomain() {
      final String artifact = "default security domain DTO";

      try {
         // Uses the static SecurityDomainUtils call rather than the command executor, and a null
         // result is rejected.
         final SecurityDomainDTO defaultSecurityDomain =
               SecurityDomainUtils.getDefaultSecurityDomain();
         ValidateUtil.validateNotNull(defaultSecurityDomain, artifact);

         log.info("The " + artifact + " was retrieved" + FROM_PART);
         return defaultSecurityDomain;
      }
      catch (final CommandException e) {
         final String msg =
               "Failed to retrieve the " + artifact + " from Castle server";

         log.fatal(msg);
         // Logged as fatal and rethrown as IllegalStateException carrying the original cause.
         throw new IllegalStateException(msg, e);
      }
   }

   /**
    * @return internal identity source
    */
   private IdentitySourceDTO retrieveInternalIdentitySource() {
      // Called only under the internal identity source lock while the cached fields are still
      // null, and each call builds its own lookup object on the shared executor.
      final IdentitySourceDtoLookup isLookup = new IdentitySourceDtoLookupImpl(_exec);

      try {
         return isLookup.getInternal();
      }
      catch (final SystemException e) {
         // The lookup's SystemException is rethrown as IllegalStateException with the same
         // message, like the other retrievals.
         final String msg = e.getMessage();
         log.fatal(msg, e);
         throw new IllegalStateException(msg, e);
      }
   }

   /**
    * @return home instance GUID
    */
   private String retrieveHomeInstanceId() {
      final GetHomeInstanceCommand retrieveCmd = new GetHomeInstanceCommand();
      try {
         _exec.execute(retrieveCmd);
      }
      catch (final CommandException e) {
         log.fatal(e.getMessage(), e);
         throw new IllegalStateException(e.getMessage(), e);
      }
      // The GUID is read from the command after it has run, and lazyGetHomeInstanceId caches it.
      return retrieveCmd.getGuid();
   }

   /**
    * Immutable pair of identity source GUID and domain name, published as one reference.
    */
   private static final class IdentitySourceFields {
      private final String _isGuid;
      private final String _domainName;

      IdentitySourceFields(final String isGuid, final String domainName) {
         _isGuid = isGuid;
         _domainName = domainName;
      }
   }
}
