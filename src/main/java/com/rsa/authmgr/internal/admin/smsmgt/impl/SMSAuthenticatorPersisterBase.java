package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.policymgt.ProtectedSecretPolicyEvaluator;
import com.rsa.authmgr.internal.admin.policymgt.RuntimePolicyLocator;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyHistory;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalCreationHelper;
import com.rsa.authmgr.internal.admin.principalmgt.PrincipalAuthenticatorHelper;
import com.rsa.authmgr.internal.admin.smsmgt.DestinationAddressHandler;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorPersister;
import com.rsa.authmgr.internal.admin.smsmgt.SMSDestinationData;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationLocator;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.authmgr.internal.admin.smsmgt.dal.SMSAuthenticatorAccess;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.license.RbaOdaLicenseChecker;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.rba.UserBehaviorEvent;
import com.rsa.ims.rba.UserBehaviorListener;
import com.rsa.security.SecurityContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains the common logic of updating SMS authenticators as well
 * as creating new SMS authenticators.
 */
public abstract class SMSAuthenticatorPersisterBase 
    implements SMSAuthenticatorPersister {

    protected static TraceLog traceLogger = TraceLog.getTraceLogger (SMSAuthenticatorPersister.class);
    private static AuditLog auditSysLogger = AuditLogFactory.getLog(SMSAuthenticatorPersisterBase.class);
    
    /**
     * The authenticator helper for checking principal authenticator,
     * checking if the authenicator manager is to be enabled or not etc.
     */
    protected PrincipalAuthenticatorHelper authenticatorHelper;
    
    /**
     * The principal administration utilities.
     */
    protected PrincipalAdministration principalAdministration;
    
    /**
     * Principal creation helper for Authenticator Manager.
     */
    protected AMPrincipalCreationHelper amPrincipalHelper;
    
    /**
     * Data access object for SMS Authenticator.
     */
    protected SMSAuthenticatorAccess smsAuthenticatorAccess;
    
    /**
     * The PIN policy evaluator.
     */
    protected ProtectedSecretPolicyEvaluator pinPolicyEvaluator;

    /**
     * The runtime policy locator.
     */
    protected RuntimePolicyLocator runtimePolicyLocator;
    
    /**
     * The Authz helper for SMS.
     */
    protected AuthorizationSmsHelper authzHelper = null;

    /**
     * Manages PIN history.
     */
    protected TokenPolicyHistory historyManager;
    
    /**
     * The ODA license checker.
     */
    protected RbaOdaLicenseChecker licenseChecker;

    /**
     * Mapping the SMS and SMTP handler objects.
     */
    protected Map<String,DestinationAddressHandler> addressHandlers;
    
    /**
     * The SMS configuration manager.
     */
    protected SMSConfigurationManager configManager;
    
    /**
     * The SMS authenticator configuration locator.
     */
    protected SMSConfigurationLocator configLocator;
    
    /**
     * The user behavior listener to notify on changes.
     */
    protected UserBehaviorListener userBehaviorListener;
    
    /**
     * Template for creating or updating an SMS authenticator. The order is validate, authorize,
     * look up the principal, check the license, build the attribute change, prepare the PIN,
     * handle the principal, update attributes, persist, then record PIN history. Subclasses only
     * supply the abstract steps. It is final, so that order cannot be overridden.
     */
    @Override
    public final void execute(SMSAuthenticator smsAuthenticator,
                              PinIndicator pinIndicator,
                              String pin,
                              boolean chkUpdtDestination)
        throws InsufficientPrivilegeException,
               InvalidArgumentException,
               DataNotFoundException,
               ConcurrentUpdateException,
               DuplicateDataException {

        // A null authenticator is treated as a caller bug, so it raises the unchecked
        // SystemException rather than an InvalidArgumentException.
        if (smsAuthenticator == null) {
            throw new SystemException ("Invalid SMS Authenticator.  Authenticator cannot be null.");
        }

        // Both destinations must be present whenever the destination is being checked or updated,
        // even though only one delivery mechanism is in use at a time.
        if (chkUpdtDestination && 
                (smsAuthenticator.getSMSDestination () == null || smsAuthenticator.getSMTPDestination () == null)) {
            throw new SystemException ("Invalid SMS Authenticator.  SMS/SMTP destination cannot be null.");
        }

        if (pinIndicator == null) {
            throw new InvalidArgumentException ("PIN indicator is null.",
                                                "SMS_PIN_INDICATOR_NULL");
        }
        
        // Expiry is checked before authorization, so an expired authenticator is rejected without
        // consulting the authorization helper.
        if (this.authenticatorExpired (smsAuthenticator)) {
            
            throw new InvalidArgumentException ("SMS authenticator has expired.",
                "SMS_AUTHENTICATOR_EXPIRED");
        }

        authzHelper.checkSmsAuthenticator (smsAuthenticator);

        if (chkUpdtDestination) {
            // Destination mechanism must be enabled in configuration
            validateSelectedTransmissionMechanism (smsAuthenticator);

            // It must also be valid.
            validateDestinationAttribute (smsAuthenticator);
        }
        
        // The principal is looked up by GUID so that identity source and attribute checks use its
        // stored state, not the copy held by the authenticator.
        GUID principalId = smsAuthenticator.getPrincipal().getGuid();
        
        Principal aPrincipal = principalAdministration.lookup (principalId);
        
        // Check if the license is enough if the issueODAPIN operation is being performed.
        // if the operation is updateODAPIN, then we just update the DB or if the
        // new ODA is being created, it is taken care by the ODA creator.
        this.enforceLicenseLimitIfNecessary (aPrincipal);         
        // Stays null when the destination is not being updated, and also when
        // createDeliveryMechanismModification finds nothing to change. In both cases
        // updateSMSAttributes is skipped.
        Modification mod = null;
        if (chkUpdtDestination) {
            // The attribute must map to something in the identity source.
            configManager.validateDestAttrMappedToIs (aPrincipal.getIdentitySource (), 
                    smsAuthenticator.getDestination ().getAttributeName ());
            mod = createDeliveryMechanismModification (aPrincipal, smsAuthenticator);

            // check to make sure destination is in a proper format.
            validateDestinationAddress (aPrincipal, smsAuthenticator, smsAuthenticator.getDeliveryMechanism ());
        }

        // if pin is requested, validate and set it on the authn object.
        this.validateAndPreparePin (smsAuthenticator, pinIndicator, pin);
        
        // A subclass may create or replace the principal here, so the id is read again afterwards
        // from the authenticator.
        this.performPrincipalHandling (principalId, smsAuthenticator);
        principalId = smsAuthenticator.getPrincipalId();
        
        if (chkUpdtDestination && mod != null) {

            // Create/Update principal as necessary. 
            this.updateSMSAttributes (smsAuthenticator, mod);
        }
        
        // Persist data to the database.
        this.doPersist (smsAuthenticator);

        // History is written only after doPersist, because the history rows are keyed by the
        // authenticator id and record the PIN that was just stored.
        if (pinIndicator == PinIndicator.SET_TEMP_PIN || pinIndicator == PinIndicator.SET_PERM_PIN) {
        
            // Update authenticator PIN history.
            updateAuthenticatorPinHist (smsAuthenticator);
        }
        
    }

    /**
     * Key used when a subclass logs a system event for this operation.
     */
    protected abstract SystemActionKey getSystemActionKey();

    /**
     * Enforces license limit enforcement if the permanent PIN is being issued or created.
     * 
     * @param aPrincipal Not used but helps in overriding the method..eg ODA Updater.
     */
    protected abstract void enforceLicenseLimitIfNecessary(Principal aPrincipal);
    
    /**
     * Hook run after PIN preparation and before attributes are updated. An implementation may
     * leave the authenticator with a different principal id.
     */
    protected abstract void performPrincipalHandling(GUID principalId,
            SMSAuthenticator smsAuthn) throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException,
            ConcurrentUpdateException,
            DuplicateDataException;

    /**
     * Override this method if authenticator is to be created
     * or modified in the database.
     */
    protected abstract void doPersist (SMSAuthenticator smsAuthenticator) 
    throws DuplicateDataException, InvalidArgumentException, ConcurrentUpdateException, 
    DataNotFoundException;

    /**
     * Validate that the specified destination attribute is valid.
     * @param smsAuthenticator The SMS authenticator.
     * @throws InvalidArgumentException If the specified destination attribute is invalid.
     */
    protected final void validateDestinationAttribute(SMSAuthenticator smsAuthenticator)
        throws InvalidArgumentException {

        // Structural validity is checked before emptiness, so an invalid attribute is reported as
        // such even if its value is also empty.
        if (! smsAuthenticator.getDestination().isValid()) {
            throw new InvalidArgumentException("Destination attribute is not valid.",
                    "SMS_DEST_ATTR_INVALID");
        }

        if (StringUtils.isEmpty (smsAuthenticator.getDestination().getValue())) {
            // Any mechanism other than SMS, including null, is reported as a missing SMTP address.
            if (smsAuthenticator.getDeliveryMechanism() == TransmissionMechanism.SMS) {
                throw new InvalidArgumentException("SMS phone number is missing.",
                        "SMS_PHONE_NUM_INVALID_MISSING");
            } else {
                throw new InvalidArgumentException("SMTP address is missing.",
                        "SMTP_ADDR_INVALID_MISSING");
            }
        }
    }
    
    /**
     * Perform checks for PIN indicator, PIN, and PIN policy and then
     * set the PIN (if one has been requested) on the authenticator
     * in preparation for persisting it.
     * 
     * @param smsAuthenticator  The SMS Authenticator
     * @param pinIndicator      An indicator of what type of PIN should be created
     * @param pin               The PIN
     * 
     * @throws InvalidArgumentException
     */
    protected final void validateAndPreparePin(SMSAuthenticator smsAuthenticator,
                                         PinIndicator pinIndicator,
                                         String pin)
        throws InvalidArgumentException, InsufficientPrivilegeException {

        // Only the two SET_* indicators carry a PIN. NO_PIN_UPDATE passes through untouched, and
        // every other value, including any added to the enum later, is rejected.
        if (pinIndicator == PinIndicator.SET_TEMP_PIN || pinIndicator == PinIndicator.SET_PERM_PIN) {
            // Policy evaluation is never reached with a null or empty PIN.
            if (pin == null || "".equals(pin)) {
                throw new InvalidArgumentException("PIN not specified",
                        "SMS_PIN_NOT_SET");
            }
            checkPinPolicy(pin, smsAuthenticator.getPrincipal(),
                                smsAuthenticator.getId(), pinIndicator);
            // A permanent PIN clears new-PIN mode and needs an extra authorization check. A
            // temporary PIN sets new-PIN mode and skips that check.
            if (pinIndicator == PinIndicator.SET_PERM_PIN) {
                smsAuthenticator.setNewPinMode(false);
                authzHelper.checkSmsPin(smsAuthenticator);
            } else {
                smsAuthenticator.setNewPinMode(true);
            }

            // The PIN is set on the authenticator only after the policy and authorization checks
            // pass, so a rejected PIN never reaches doPersist.
            updateAuthnWithPin(smsAuthenticator, pin);

            //Admin Action Log record
            auditSysLogger.logAdminEvent(AMAdminActionKey.MANAGE_SMS_PIN, smsAuthenticator.getPrincipal().getDomainObjectDetails(),
                    SecurityContext.getCurrentPrincipal().getName());
        } else if (pinIndicator != PinIndicator.NO_PIN_UPDATE) {
            throw new InvalidArgumentException("Valid PIN Indicator is required.  Got: " + pinIndicator,
                    "SMS_PIN_INDICATOR_INVALID");
        }
    }
    
    /**
     * Check that the PIN's valid according to the configured PIN policy.
     * 
     * @param pin                   The PIN
     * @param principal             Principal for which the PIN will be created
     * @param policyObjectGuid      GUID of the object that is being checked against the policy
     * @param pinIndicator          A PIN indicator
     * 
     * @throws InvalidArgumentException
     */
    protected final void checkPinPolicy(String pin,
                                        Principal principal,
                                        GUID policyObjectGuid,
                                        PinIndicator pinIndicator)
        throws SystemException, InvalidArgumentException {
        // The policy comes from the principal's security domain, not from the authenticator.
        RuntimeProtectedSecretPolicy pinPolicy = getPinPolicy(principal);
        PolicyEvaluationResponse response = pinPolicyEvaluator.isSecretValid(pinPolicy, pin,
                policyObjectGuid, pinIndicator);
        // The evaluator's reason key and parameters are passed through, so the caller sees why the
        // policy failed.
        if (!response.isPolicySatisfied()) {
            throw new InvalidArgumentException("Invalid On-Demand PIN.",
                    response.getReasonKey(), response.getMessageParameters());
        }
    }
    
    /**
     * Update the auhenticator with the generated PIN and related fields.
     * @param smsAuthenticator The SMS authenticator.
     * @param pin The PIN.
     */
    protected final void updateAuthnWithPin(SMSAuthenticator smsAuthenticator, String pin) {

        smsAuthenticator.setPin(pin);
        
        // The token policy is looked up again here so that its id can be stamped on the
        // authenticator as the last policy the PIN was checked against.
        RuntimeTokenPolicy tokenPolicy = runtimePolicyLocator.locateTokenPolicyBySecurityDomain(
                smsAuthenticator.getPrincipal().getSecurityDomain());
        

        // A single timestamp is used so the modified, last-updated and policy-check dates are
        // identical.
        Date now = new Date();
        smsAuthenticator.setPinModifiedDate(now);
        smsAuthenticator.setLastUpdatedOn(now);
        smsAuthenticator.setLastPolicyPinCheckId(tokenPolicy.getId());
        smsAuthenticator.setLastPolicyPinCheckDate(now);
        
    }

    /**
     * Method created to manage PIN history of a principal's SMS authenticator
     *
     * @param authenticator {@code SMSAuthenticator} of an principal.
     * @throws DuplicateDataException thrown if there is a duplicate data found.
     * @throws InvalidArgumentException thrown if Invalid argument passed.
     */
    protected final void updateAuthenticatorPinHist(SMSAuthenticator authenticator)
            throws DuplicateDataException, InvalidArgumentException {
        
        RuntimeProtectedSecretPolicy pinPolicy = getPinPolicy(authenticator.getPrincipal());
        GUID authenticatorGuid = authenticator.getId();
        
        // The history size is read before the new record is added, so historySize does not include
        // the PIN being stored now.
        PasswordHistory history = this.historyManager.getOrderedPinHistory(authenticatorGuid, 0);
        List entries = history.getEntries();
        int historySize = entries.size();

        // When reuse is restricted, the new PIN is added and the history is trimmed back to the
        // policy size. Example: with policy size 3 and 5 stored entries, 5 > 3, so the history is
        // trimmed to 3. With 3 stored entries no trim occurs, even though a fourth was just added.
        if (pinPolicy.isRestrictReuse()) {
            this.historyManager.addPinRecord(authenticator.getId(),
                    authenticator.getPin(),
                    pinPolicy.getRequiredHistorySize());

            int policySize = pinPolicy.getRequiredHistorySize();
            if (historySize > policySize) {
                this.historyManager.trimTokenPinHist(authenticatorGuid,
                        policySize);
            }
        } else {
            // When reuse is not restricted, any leftover history is deleted so that a later switch
            // back to restricting reuse does not use stale PINs.
            if (historySize != 0) {

                this.historyManager.deleteTokenPinRecords (authenticatorGuid);
            }
        }
    }       
    
    /**
     * @param prin The principal.
     * @return The runtime PIN policy for the specified principal.
     * @throws SystemException
     */
    protected RuntimeProtectedSecretPolicy getPinPolicy(Principal prin) throws SystemException {
        
        // Each call looks the policy up again, so a policy change takes effect on the next
        // operation.
        RuntimeTokenPolicy tokenPolicy = runtimePolicyLocator.locateTokenPolicyBySecurityDomain(
                prin.getSecurityDomain());

        return tokenPolicy.getRuntimePinPolicy();
    }

    /**
     * This method verifies that the delivery mechanism selected by the admin is
     * enabled in the configuration.
     * @param authn The authenicator in question.
     * @throws InvalidArgumentException If the selected transmission mechanism is disabled.
     */
    protected final void validateSelectedTransmissionMechanism(SMSAuthenticator authn)
            throws InvalidArgumentException {
     
        SMSConfiguration principalConfig 
                = configLocator.loadSMSConfigurationForPrincipal(authn.getPrincipal());
        
        // Only SMS and SMTP are checked. Any other mechanism passes this test.
        if ((authn.getDeliveryMechanism() == TransmissionMechanism.SMS && 
                !principalConfig.isSMSTransmissionEnabled()) ||
                (authn.getDeliveryMechanism() == TransmissionMechanism.SMTP && 
                        !principalConfig.isSMTPTransmissionEnabled())) {
         
            throw new InvalidArgumentException("Selected transmission mechanism is disabled.",
                        "SMS_SELECTED_TX_MECH_NOT_CONFIGURED");
        }
    }
    
    /**
     * Ensures that the modification to SMS/SMTP is made to the principal.
     * 
     * @param authenticator The SMS authenticator.
     * @param modification The delivery mechanism modification.
     * @throws InsufficientPrivilegeException 
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     */
    protected final void updateSMSAttributes(SMSAuthenticator authenticator, Modification modification)
        throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
        ConcurrentUpdateException {
        
        Principal principal = authenticator.getPrincipal();

        // update() receives a null array when there is no modification. execute only calls this
        // method with a non-null modification.
        Modification [] modArr = modification == null ? null : new Modification[] { modification };

        // TODO: Principal may be updated but failure may occur before user behavior event may be fired !
        try {
            // Passing the row version lets a concurrent change to the principal surface as
            // ConcurrentUpdateException. Listeners are notified only after the update succeeds.
            principalAdministration.update(principal.getIdentitySource(),
                                           principal.getRowVersion(),
                                           principal.getGuid(),
                                           modArr,
                                           true);
            userBehaviorListener.notify(authenticator.getPrincipalId(), determineUserBehaviorEvent(authenticator));
        } catch (DuplicateDataException e) {
            throw new SystemException("Unexpected exception occured while updating principal's SMS/SMTP destination.", e);
        }
    }

    /**
     * Any mechanism other than SMS is reported as an email change.
     */
    private UserBehaviorEvent determineUserBehaviorEvent(SMSAuthenticator authenticator) {
        if (authenticator.getDeliveryMechanism().equals(TransmissionMechanism.SMS)) {
            return UserBehaviorEvent.CHANGE_PHONE;
        }
        return UserBehaviorEvent.CHANGE_EMAIL;
    }

    
    /**
     * Validate that the specified destination address is valid.
     * @param principal The principal in question.
     * @param smsAuthenticator The SMS authenticator.
     * @param mech The delivery mechanism.
     * @throws InvalidArgumentException
     */
    protected final void validateDestinationAddress(Principal principal,
                                              SMSAuthenticator smsAuthenticator,
                                              TransmissionMechanism mech)
        throws InvalidArgumentException {

        // Look up the DestinationAddressHandler
        DestinationAddressHandler addrHandler = addressHandlers.get(mech.name());
        // Keys in addressHandlers are enum constant names such as "SMS" and "SMTP". A missing
        // handler is a configuration error, so it raises the unchecked IllegalArgumentException.
        if (addrHandler == null) {
            throw new IllegalArgumentException("Unable to locate DestinationAddressHandler for transmission mechanism: " +
                mech);
        }

        // Does the address need to be validated?           
        SMSDestinationData destination = smsAuthenticator.getDestination();
        Attribute existing = SMSAttributeUtility.selectAttributeByName(destination.getAttributeName(), principal);
        String destinationAddress = destination.getValue();
        // A destination that is not editable is validated against the principal's stored attribute
        // value, not the submitted one. If that attribute is absent, the validator receives null.
        if (! destination.isEditable()) {
            destinationAddress = existing == null ? null : (String)existing.getValue();
        }
        
        // Validate the address
        addrHandler.validate(destinationAddress);
        
    }
    
    /**
     * Creates a modification to add the configured SMS/SMTP attribute if it does not exist
     * or to replace the value if it does exist.
     * 
     * @param principal The principal being operated upon.
     * @param smsAuthenticator The SMS authenticator.
     * @return The modification, or null if the destination is not editable or unchanged.
     */
    protected Modification createDeliveryMechanismModification (Principal principal,
                                                          SMSAuthenticator smsAuthenticator)
        throws InvalidArgumentException
    {
        if (smsAuthenticator.getDeliveryMechanism() == null) {
            throw new SystemException("Invalid delivery mechanism.");
        }
        if (smsAuthenticator.getDestination() == null) {
            throw new SystemException("Invalid destination address.");
        }

        SMSDestinationData destination = smsAuthenticator.getDestination();
        
        Modification mod = null;
        
        // Does the address already exist in the AttrColl or are we adding something new?
        Attribute existing = SMSAttributeUtility.selectAttributeByName(destination.getAttributeName(), principal);

        // The existing attribute is looked up before the editable check, but the result is used
        // only for editable destinations.
        if (! destination.isEditable()) {
            return null;
        }

        // Does and old value exist and is identical to the new one?
        if (existing != null && existing.getValue() != null && existing.getValue().equals(destination.getValue())) {
            return null;
        }

        // Construct modification to add (1) or replace (2)
        int modType = (existing == null) ? 1 : 2;
        mod = new Modification(modType, destination.getAttributeName(), destination.getValue());
        
        return mod;
    }

    
    /**
     * Checks if the authenticator is expired or not.
     * @param authenticator - the authenticator to be inspected.
     * @return - true if the authenticator is finished its life span.
     * false no expiration date at all, or its current expiration date has not been passed
     * yet.
     */
    protected boolean authenticatorExpired(SMSAuthenticator authenticator) {
        
        Date expirationTime = authenticator.getExpiration();

        // This logs before the null check, so a null expiration appears in the trace as "null".
        traceLogger.log(Level.VERBOSE, "SMS authenticator for principal: " + authenticator.getPrincipal().getUserID() +
                " expires on " + expirationTime);

        if (expirationTime == null) {
            return false;
        }

        Date now = new Date();
        // Expiry takes effect at the exact expiration instant: when now equals expirationTime, the
        // authenticator counts as expired.
        if (now.before(expirationTime)) {
            return false;
        }

        return true;
    }
    /**
     * Setter method for authenticatorHelper field.
     * @param authenticatorHelper The authenticatorHelper to set.
     */
    public void setAuthenticatorHelper(PrincipalAuthenticatorHelper authenticatorHelper) {
        this.authenticatorHelper = authenticatorHelper;
    }

    /**
     * Setter method for amPrincipalCreationHelper field.
     * @param amPrincipalCreationHelper The amPrincipalHelper to set.
     */
    public void setAmPrincipalCreationHelper(AMPrincipalCreationHelper amPrincipalCreationHelper) {
        this.amPrincipalHelper = amPrincipalCreationHelper;
    }
    
    /**
     * Setter method for principalAdministration field.
     * @param principalAdministration The principalAdministration to set.
     */
    public void setPrincipalAdministration(
            PrincipalAdministration principalAdministration) {
        this.principalAdministration = principalAdministration;
    }

    /**
     * Setter method for the SMSAuthenticatorAccess field.
     * @param smsAuthenticatorAccess The SMSAuthenticatorAccess to set.
     */
    public void setSmsAuthenticatorAccess(SMSAuthenticatorAccess smsAuthenticatorAccess) {
        this.smsAuthenticatorAccess = smsAuthenticatorAccess;
    }    
    
    /**
     * Setter method for the runtimePolicyLocator field.
     * @param runtimePolicyLocator The runtimePolicyLocator to set.
     */
    public void setRuntimePolicyLocator(RuntimePolicyLocator runtimePolicyLocator) {
        this.runtimePolicyLocator = runtimePolicyLocator;
    }

    /**
     * Setter method for the authzHelper field.
     * @param authzHelper The authzHelper to set.
     */
    public void setAuthzHelper(AuthorizationSmsHelper authzHelper) {
        this.authzHelper = authzHelper;
    }

    /**
     * Setter method for the pinPolicyEvaluator field.
     * @param pinPolicyEvaluator The pinPolicyEvaluator to set.
     */
    public void setPinPolicyEvaluator(ProtectedSecretPolicyEvaluator pinPolicyEvaluator) {
        this.pinPolicyEvaluator = pinPolicyEvaluator;
    }

    /**
     * Setter method for the historyManager field.
     * @param historyManager The historyManager to set.
     */
    public void setHistoryManager(TokenPolicyHistory historyManager) {
        this.historyManager = historyManager;
    }

    /**
     * Setter method for the addressHandlers field.
     * @param addressHandlers The addressHandlers to set.
     */
    public void setAddressHandlers(Map<String, DestinationAddressHandler> addressHandlers) {
        this.addressHandlers = addressHandlers;
    }

    /**
     * Setter method for the configManager field.
     * @param configManager The configManager to set.
     */
    public void setConfigManager(SMSConfigurationManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Setter method for the licenseChecker field.
     * @param licenseChecker The licenseChecker to set.
     */
    public void setLicenseChecker(RbaOdaLicenseChecker licenseChecker) {
        this.licenseChecker = licenseChecker;
    }

    /**
     * Setter method for the configLocator field.
     * @param configLocator The configLocator to set.
     */
    public void setConfigurationLocator(SMSConfigurationLocator configLocator) {
        this.configLocator = configLocator;
    }

    /**
     * Setter method for the userBehaviorListener field.
     *
     * @param userBehaviorListener The userBehaviorListener to set.
     */
    public void setUserBehaviorListener(UserBehaviorListener userBehaviorListener) {
        this.userBehaviorListener = userBehaviorListener;
    }
}
