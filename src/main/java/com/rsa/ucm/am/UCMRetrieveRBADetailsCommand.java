package com.rsa.ucm.am;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.PolicyCache;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.license.RbaOdaLicenseChecker;
import com.rsa.ims.rba.DeviceBindingAdministration;
import com.rsa.ims.rba.RuntimeRBAPolicy;
import com.rsa.license.LicenseException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.am.data.UserRBADetailsDTO;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * UCMRetrieveRBADetailsCommand class calls IMS APIs to prepare the User's RBA details.
 */
public class UCMRetrieveRBADetailsCommand extends TargetableCommand
{
    private static final long serialVersionUID = -7682588119789458217L;

    /**
     * Stays null until execute succeeds for a signed-in principal, and reset() sets it back to
     * null.
     */
    private UserRBADetailsDTO rbaDetails = null;

    protected static final String LICENSE_FEATURE_RBA = "rbaoda";
    private static final String LICENSE_STRATEGY_RBA_COUNT = "rbaOdaCount";

    /**
     * Gets the RBA Details gathered by the underlying IMS APIs.
     *
     * @return the RBA Details gathered by the underlying IMS APIs
     */
    public UserRBADetailsDTO getRbaDetails()
    {
        return rbaDetails;
    }

    /**
     * Sets the RBA Details.
     *
     * @param rbaDetails the RBA details
     */
    public void setRbaDetails(UserRBADetailsDTO rbaDetails)
    {
        this.rbaDetails = rbaDetails;
    }

    /**
     * This method is used to execute UCMRetrieveRBADetailsCommand
     */
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    /**
     * This class is used as Executor for gather details for UCMRetrieveRBADetails.
     */
    private final static class Executive
    {
        /**
         * Constructor for Executive
         */
        protected Executive()
        {
            // Do nothing
        }
        /**
         * Gathers the User's RBA details
         *
         * @param cmd the command
         * @throws com.rsa.command.CommandException
         * @throws com.rsa.common.SystemException
         */
        public static void execute(UCMRetrieveRBADetailsCommand cmd) throws CommandException, SystemException
        {
            // Only a non-anonymous RSAPrincipal gets past this check, because the lookup below
            // needs its GUID. Any other principal type is refused with the same message as an
            // anonymous one.
            boolean anonymousUser = false;
            Principal prin = SecurityContext.getCurrentPrincipal();
            boolean isRSAPrincipal = prin instanceof RSAPrincipal;
            anonymousUser = SecurityContext.isAnonymous(prin);
            if (!anonymousUser && isRSAPrincipal)
            {
                GUID currentPrincipal = ((RSAPrincipal) prin).getGuid();
                // Checked IMS exceptions are rewrapped as their command-layer equivalents. An
                // authentication failure has no such equivalent and becomes a SystemException.
                try {
                    cmd.setRbaDetails(gatherUCMRBADetails(currentPrincipal));
                } catch (InvalidArgumentException ex) {
                    throw new com.rsa.command.exception.InvalidArgumentException(ex);
                } catch (DataNotFoundException ex) {
                    throw new com.rsa.command.exception.DataNotFoundException(ex);
                } catch (AuthenticationException ex) {
                    throw new SystemException("Authentication failed", ex);
                } catch (InsufficientPrivilegeException ex) {
                    throw new com.rsa.command.exception.InsufficientPrivilegeException(ex);
                }
            }
            else
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException
                        (new InsufficientPrivilegeException("Anonymous User can not perform UCMRetrieveRBADetailsCommand operation", "INSUFFICIENT_PRIVILEGE"));
            }
        }

        /**
         * This method gathers the details needed to compose a View for a user's relationship to RBA in UCM.
         * It communicates directly with IMS APIs.
         *
         * @param currentPrincipal the Current Principal
         * @return the PrincipalRBA details gathered by calling the underlying IMS APIs
         * @throws DataNotFoundException
         * @throws AuthenticationException
         * @throws InsufficientPrivilegeException
         */
        private static UserRBADetailsDTO gatherUCMRBADetails(GUID currentPrincipal) throws DataNotFoundException, AuthenticationException, InsufficientPrivilegeException, InvalidArgumentException
        {
            // Steps run in order because later ones reuse earlier results: the principal's
            // security domain selects the RBA policy, and steps 15 and 16 read flags already set
            // on the result.
            UserRBADetailsDTO result = new UserRBADetailsDTO();
            PrincipalAdministration prinAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

            com.rsa.ims.admin.Principal foundPrincipal = prinAdmin.trustedLookup(currentPrincipal);

            // 1.  Principal GUID
            result.setPrincipalGUID(currentPrincipal);

            // 2.  Principal Identity Source GUID
            GUID identitySourceGUID = foundPrincipal.getIdentitySource();
            result.setPrincipalIdentitySourceGUID(identitySourceGUID);

            // 3. Principal Row Version
            result.setPrincipalRowVersion(foundPrincipal.getRowVersion());

            // 4. Principal Security Domain GUID
            result.setPrincipalSecurityDomainGUID(foundPrincipal.getSecurityDomain());

            // 5. Principal Realm GUID
            IdentitySourceAdministration isAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
            // The realm GUID comes from the identity source's security domain, not from the
            // principal's own security domain set in step 4.
            IdentitySource principalIS = isAdmin.lookup(identitySourceGUID);
            result.setPrincipalRealmGUID(principalIS.getSecurityDomainGuid());

            // 6. Is the user RBA enabled?
            result.setRBAEnabled(foundPrincipal.isEnabledForRBA());

            // 7. Are security questions configured?
            result.setSecurityQuestionsConfigured(foundPrincipal.isRegisteredForSecurityQuestions());

            // 8. Are security questions due to be reset?
            result.setSecurityQuestionsReset(foundPrincipal.getSecurityQuestionsReset());

            // 9. Is On Demand Authentication configured? (bit 5 = On Demand)
            result.setOnDemandConfigured(foundPrincipal.getAuthenticators().isSet(5));

            //10. RBA allows users to auto enable?
            PolicyCache policyCache = (PolicyCache) ComponentUtils.getBean("RBAPolicyCache");
            // The policy found for the principal's security domain is cast to RuntimeRBAPolicy.
            // Its secondary method bit set is read again in steps 12 and 13.
            RuntimeRBAPolicy runtimeRBACache = (RuntimeRBAPolicy) policyCache.locatePolicyForSecurityDomain(foundPrincipal.getSecurityDomain());
            result.setRbaPolicyUserAutoEnable(runtimeRBACache.isUserAutoEnablementSupported());

            // Get RBA license
            RbaOdaLicenseChecker rbaLicenseChecker = (RbaOdaLicenseChecker) ComponentUtils.getBean("RbaOdaLicenseChecker");
            // This map is read under the system context. It supplies the display values and both
            // provisioning switches: "ucm.rba.allowed" must be exactly "yes", while
            // "ucm.token.sms.allowed" ignores case. Because of the && order, the license is
            // checked only for users not yet enabled for RBA.
            Map<String, Object> configMap = UCMRetrieveRBADetailsCommand.Executive.getUCMConfigurationMap();

            result.setRbaDisplayName((String) configMap.get("ucm.rba.displayName"));
            result.setRbaDescription((String) configMap.get("ucm.rba.Description"));
            result.setRbaImageLocation((String) configMap.get("ucm.rba.ImageLocation"));
            // Unlike the map above, this value is read as the IMS proxy subject from a different
            // configuration source.
            result.setRedirectToSelfServiceURL(getIMSConfigValue("ucm.selfservice.console.url"));

            // 11. Is RBA provisioning available?
            result.setRBAProvisioningAvailable(!foundPrincipal.isEnabledForRBA()
                    && isLicensedForRBA(rbaLicenseChecker)
                    && "yes".equals(configMap.get("ucm.rba.allowed")));

            // 12. Read the authentication methods from the cache and verify the challenge method is registered and enabled Security Questions (bit 4)
             AuthenticatorBitSet challengeBitSet = runtimeRBACache.getSecondaryAuthMethodBitSet();
             // A null bit set leaves both challenge flags false. With questions valid and
             // configured, on-demand valid but not configured, and SMS provisioning off, step 15
             // gives 1 and step 16 compares 0+1 with 1, so no more can be configured. With SMS on
             // it compares 2 with 1, so more can be configured.
             result.setSecurityQuestionsChallengeValid(challengeBitSet != null && challengeBitSet.isSet(4));
            
             // 13. Read the authentication methods from the cache and verify the challenge method is registered and enabled On Demand Authentication (bit 5)
             result.setOnDemandChallengeValid(challengeBitSet != null && challengeBitSet.isSet(5));

             // 14. Is ODA provisioning available?
             result.setODAProvisioningAvailable("yes".equalsIgnoreCase((String) configMap.get("ucm.token.sms.allowed")));
             
             // 15. Number of configured challenge authentication methods - SQ and ODA
             result.setNumberConfiguredSecondaryAuths((result.isSecurityQuestionsChallengeValid() && result.isSecurityQuestionsConfigured() ? 1 : 0) + (result.isOnDemandChallengeValid() && result.isOnDemandConfigured() ? 1 : 0));
               
            // 16. Allow configuring more secondary authenticators?
            result.setCanConfigureMoreSecondaryAuths((result.isODAProvisioningAvailable() && result.isOnDemandChallengeValid() ? 1 : 0) + (result.isSecurityQuestionsChallengeValid() ? 1 : 0) > result.getNumberConfiguredSecondaryAuths());
              
            // 17. How many devices has the user registered with RBA?
            DeviceBindingAdministration bindAdmin = 
                    (DeviceBindingAdministration)ComponentUtils.getBean("DeviceBindingAdministration");
            result.setNumberOfRBADevicesRegistered(bindAdmin.getNumberOfDeviceBindingsForPrincipal(currentPrincipal));
            return result;
        }

        /**
         * DataNotFoundException and InsufficientPrivilegeException are rethrown as they are.
         * Anything else becomes a SystemException, which is unchecked since this method does not
         * declare it.
         */
        private static Map<String, Object> getUCMConfigurationMap() throws DataNotFoundException, InsufficientPrivilegeException {
            Map<String, Object> configMap = null;
            try {
                configMap = SecurityContext.doAsSystem(new java.security.PrivilegedExceptionAction<Map<String, Object>>() {
                    public Map<String, Object> run() throws DataNotFoundException, InsufficientPrivilegeException {
                        UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
                        return ucmConfig.getConfiguration("ucm");
                    }
                });
            } catch (Exception e) {
                if(e instanceof DataNotFoundException){
                    throw (DataNotFoundException)e;
                }
                else if(e instanceof InsufficientPrivilegeException){
                    throw (InsufficientPrivilegeException)e;
                }
                else{
                    throw new com.rsa.common.SystemException(e);
                }
            }

            return configMap;
        }

    /**
     * Any failure while getting the proxy or reading the configuration becomes a SystemException.
     * A key absent from the map yields null.
     */
    private static String getIMSConfigValue(String key) {
        Map<?, ?> configMap = null;
        try {
            IMSProxy proxy = (IMSProxy) ComponentUtils.getBean("IMSProxy");
            Subject proxySub = proxy.getSubject();
            configMap = (Map) SecurityContext.doAs(proxySub, new java.security.PrivilegedExceptionAction<Object>() {
                public Object run() throws Exception {
                    ConfigurationService configurationService = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
                    ConfigurationBuilder configurationBuilder = (ConfigurationBuilder) ComponentUtils.getBean("UCMConfigBuilder");
                    return configurationService.getConfiguration(configurationBuilder);
                }
            });
        } catch (Exception e) {
            throw new com.rsa.common.SystemException(e);
        }

        return (String) configMap.get(key);
       }

        /**
         * Only a LicenseException counts as unlicensed. Any other exception from the checker
         * propagates to the caller.
         */
        private static boolean isLicensedForRBA(RbaOdaLicenseChecker rbaOdaLicenseChecker) {
            boolean rbaOdaLicenseEnabled = false;
            try {
                rbaOdaLicenseChecker.checkRbaOdaEnabled();
                rbaOdaLicenseEnabled = true;
            } catch (LicenseException e) {
                // ignore
            }
            return rbaOdaLicenseEnabled;
        }
    }



    /**
     * This method is used to reset RBA Details
     */
    @Override
    public void reset()
    {
        // Clears only the result, so the command can be executed again.
        this.rbaDetails = null;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }
}
