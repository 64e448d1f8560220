/*
 * Builds a PrincipalRBAInformationDTO that summarises one principal's RBA state. It covers
 * enablement, bound device count, silent registration settings, user ID, and the secondary
 * authentication methods the policy allows versus those the principal has. performExecute parses
 * the GUID, flushes and reloads the principal, and finds the RBA policy for the principal's
 * security domain. It then fills the DTO in two steps: populateDeviceAndSilentCollectionInfo
 * creates it and populateICMInfo adds the method names. Lower-layer exceptions become
 * command-layer ones, except in populateICMInfo, which wraps every failure in SystemException.
 */
package com.rsa.rba;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.rba.DeviceBindingAdministration;
import com.rsa.ims.rba.RBAPolicyAdministration;
import com.rsa.ims.rba.RuntimeRBAPolicy;
import com.rsa.rba.data.PrincipalRBAInformationDTO;

@RequireLicense(featureId="rbaoda", description="RBA/ODA")
public class LookupPrincipalRBAInformationCommand extends TargetableCommand {

   private static final long serialVersionUID = -1498998204648337652L;

   /**
    * Principal GUID string, the only input; isReadyToCallExecute checks it only for null.
    */
   private String guid;
   /**
    * Result DTO, replaced by a new object on each run inside
    * populateDeviceAndSilentCollectionInfo.
    */
   private PrincipalRBAInformationDTO principal;

   @Override
   protected void performExecute() throws CommandException, SystemException, InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {

      PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
      RBAPolicyAdministration rbaPolicyAdmin = (RBAPolicyAdministration) ComponentUtils.getBean("RBAPolicyAdministration");
      DeviceBindingAdministration deviceBindingAdmin = (DeviceBindingAdministration) ComponentUtils.getBean("DeviceBindingAdministration");
      AuthenticationCache authCache = (AuthenticationCache) ComponentUtils.getBean("AuthenticationCache");

      GUID pGuid;
      try {
         // Parsing must come first, since the flush uses the parsed GUID's id and the lookup uses
         // the GUID itself.
         pGuid = GUID.parse2(guid);
         // Flush the cached principal entry before looking it up
         principalAdmin.flushEntry(pGuid.getId());
         Principal p = principalAdmin.lookup(pGuid);
         // The policy is chosen by the principal's security domain, so the allowed methods below
         // are those of that domain's policy.
         RuntimeRBAPolicy policy = rbaPolicyAdmin.lookupBySecurityDomain(p.getSecurityDomain());

         AuthenticatorBitSet principalBitSet = p.getAuthenticators();
         // A principal with no authenticator bit set is given an empty one, so the and call below
         // has an object to run on. In that case the configured set is built from an empty
         // principal set.
         if (principalBitSet == null)
         {
            principalBitSet = new AuthenticatorBitSet();
         }
         AuthenticatorBitSet allowedBitSet = policy.getSecondaryAuthMethodBitSet();
         AuthenticatorBitSet configuredBitSet = principalBitSet.and(allowedBitSet);

         // Must run before populateICMInfo because it creates the principal DTO that
         // populateICMInfo writes into. Swapping the two calls would write into a null or previous
         // DTO.
         populateDeviceAndSilentCollectionInfo(deviceBindingAdmin, p, policy);

         populateICMInfo(authCache, allowedBitSet, configuredBitSet);

      } catch (com.rsa.common.InvalidArgumentException iae) {
         throw new InvalidArgumentException(iae);
      } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
         throw new InsufficientPrivilegeException(ipe);
      } catch (com.rsa.common.DataNotFoundException onfe) {
         throw new DataNotFoundException(onfe);
      } catch (GUID.UnknownGUIDTypeException ugex) {
         throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
      }

   }

   private void populateICMInfo(AuthenticationCache authCache, AuthenticatorBitSet allowedBitSet, AuthenticatorBitSet configuredBitSet) {
      try
      {
         // Each bit set becomes display names in two steps. First its set bit positions are mapped
         // to authentication method names, then those names are mapped to user-friendly names that
         // are stored on the DTO.
         String[] allowed = authCache.getMappedAuthenticationMethodNames(allowedBitSet.getSetBits());
         principal.setAllowedSeondaryAuthenticationMethods(authCache.getUserFriendlyNames(allowed));
         
         String[] configured = authCache.getMappedAuthenticationMethodNames(configuredBitSet.getSetBits());
         principal.setConfiguredSecondaryAuthenticationMethods(authCache.getUserFriendlyNames(configured));
      }
      catch (Exception e)
      {
         // Any exception from the cache calls, checked or unchecked, is rethrown as
         // SystemException.
         throw new SystemException(e);
      }
   }

   private void populateDeviceAndSilentCollectionInfo(DeviceBindingAdministration deviceBindingAdmin, Principal userPrincipal, RuntimeRBAPolicy policy) throws com.rsa.common.InvalidArgumentException, com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException {

      principal = new PrincipalRBAInformationDTO();
      principal.setEnabledForRBA(userPrincipal.isEnabledForRBA());

      // The DTO keeps the GUID string exactly as supplied, not the GUID of the loaded principal.
      principal.setGuid(guid);

      principal.setNumberOfDevices(deviceBindingAdmin.getNumberOfDeviceBindingsForPrincipal(userPrincipal.getGuid()));
      // A duration of zero days means silent registration is off. For example, 0 gives false with
      // 0 days, while 30 gives true with 30 days.
      principal.setSilentRegistrationEnabled(policy.getSilentRegistrationDurationDays() == 0 ? false : true);
      principal.setSilentRegistrationDurationDays(policy.getSilentRegistrationDurationDays());
      principal.setSilentRegistrationStartDate(userPrincipal.getFirstRBAuthenticationDate());

      principal.setUserId(userPrincipal.getUserID());
   }

   @Override
   public void reset() {
      guid = null;
      principal = null;
   }

   @Override
   public void execute() throws CommandException, SystemException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
      super.execute();
   }

   @Override
   public void execute(CommandTarget cmdTarget) throws CommandException, SystemException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
      super.execute(cmdTarget);
   }

   @Override
   protected byte getCmdCategory() {
      return 66;
   }

   @Override
   protected boolean isReadyToCallExecute() {
      if (guid != null) {
         return true;
      }
      return false;
   }

   public String getGuid() {
      return guid;
   }

   @GUIDValidator
   public void setGuid(String guid) {
      this.guid = guid;
   }

   public PrincipalRBAInformationDTO getPrincipal() {
      return principal;
   }

   public void setPrincipal(PrincipalRBAInformationDTO principal) {
      this.principal = principal;
   }
}
