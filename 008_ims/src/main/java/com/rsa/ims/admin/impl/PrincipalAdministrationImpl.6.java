package com.rsa.ims.admin.impl;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLGUID;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.rba.RBALicenseChecker;
import com.rsa.ims.rba.UserBehaviorEvent;
import com.rsa.ims.rba.UserBehaviorListener;
import com.rsa.ims.security.utils.PasswordHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrincipalAdministrationImpl implements PrincipalAdministration, ConfigurationChangeListener, IMSStartStopListener
{
    private SecurityDomainAdministration securityDomainAdmin;
    private Authorization authz;
    private AttributeDefinitionAdministration attributeDefAdmin;
    private SystemISPrincipalAccess principalSQLDAO;
    private PrincipalAccessDtoFactory dtoFactory;
    private UserBehaviorListener userBehaviorListener;
    private RBALicenseChecker rbaLicenseChecker;
    
    private IdentitySourceAdministration idsrcAdmin;
    private IMSCacheManager adminCache;
    private PasswordHandler passwordHandler;

    private static final AuditLog AUDIT_LOG;
    
    private static final Set<String> ALLOWED_BATCH_UPDATE_SET = new HashSet<String>();
    private boolean trackUserLastLoginDate;

    //keeps track of what kind of modifications are being done
    static class UpdateModsAuthzTracker {
        boolean nonHelpdeskMods = false;
        boolean lockoutMods = false;
        boolean passwordChanged = false;
        boolean enableChanged = false;
        boolean rbaStatusChanged = false;

        //sort the modifications for easy access
        void recordModification(Modification mod) {
            // The modification name must be non-null. Each name falls into exactly one category,
            // and any name not listed counts as a non-helpdesk change.
            String attrName = mod.getName();
            if (attrName.equals("ENABLE_FLAG")) {
                enableChanged = true;
            } else if (attrName.equals("LOCKOUT_FLAG") ||
                    attrName.equals("EMERGENCY_LOCKOUT_FLAG")){
                lockoutMods = true;
            } else if (attrName.equals("ENABLED_FOR_RBA")) {
                rbaStatusChanged = true;
            } else if (attrName.equals("CHANGE_PASSWORD_FLAG") ||
                       attrName.equals("PASSWORD")) {
                passwordChanged = true;
            } else {
                nonHelpdeskMods = true;
            }
        }
    }

    
    private PrincipalAccessDTO loadAccessDTO(IdentitySource is, GUID principalKey, boolean getExtendedAttributes ) throws DataNotFoundException{
        PrincipalAccessDTO principalAccessDto = null;
        PrincipalAccessDTO princ = dtoFactory.createPrincipalAccessDTO();
        if(getExtendedAttributes){
            /* Request the extended attributes by their physical mappings in the identity source. */
            AttributeDefinition[] attrDefs= attributeDefAdmin.trustedGetAttributesForIdentitySource(is.getGuid(), "PRINCIPAL", true);
            List<Attribute> extendedCol = new ArrayList<Attribute>();   
            for(AttributeDefinition attr : attrDefs){
                // Extended attributes are requested by their physical mapping names in the
                // identity source, one entry per definition.
                Attribute extAttr = new Attribute((String)is.getPrincipalMappings().get(attr.getName()));
                extendedCol.add(extAttr);
            }        
            Attribute[] extended = extendedCol.toArray(new Attribute[extendedCol.size()]);
            princ.setExtendedAttributes(extended);
        }
        princ.setGuid(principalKey);
        principalAccessDto = getPrincipalAccess(is).lookupPrincipal(is, princ);
        // When extended attributes were not asked for, they are cleared on the returned DTO.
        if(!getExtendedAttributes){
            //clear it when we are done
            principalAccessDto.setExtendedAttributes(null);
            return principalAccessDto;
        }
        
        return principalAccessDto;
            
    }

    @Override
    public Principal[] trustedSearchByUID(String loginUID, GUID identitySource, boolean includeUnregistered) throws DataNotFoundException, InvalidArgumentException
    {
        return trustedSearchByUID(loginUID, identitySource, includeUnregistered, null);
    }
    
    @Override
    public Principal[] trustedSearchByUID(String loginUID, GUID identitySource)
        throws DataNotFoundException, InvalidArgumentException
    {
        // This overload includes unregistered principals by default.
        return trustedSearchByUID(loginUID, identitySource, true);
    }

    @Override
    public Principal[] trustedSearchByUID(String loginUID, boolean includeUnregistered) throws DataNotFoundException
    {
        return trustedSearchByUID(loginUID, includeUnregistered, null);
    }

    @Override
    public void trustedChangePassword(Principal principal, String password)
            throws DataNotFoundException, ConcurrentUpdateException
    {
        Date changePasswordDate = new Date();
        Modification[] systemAttrsMod = new Modification[2];
        principal.setPassword(password);
        principal.setChangePasswordFlag(false);
        systemAttrsMod[0] = Modification.replace("CHANGE_PASSWORD_FLAG", Boolean.FALSE);
        principal.setChangePasswordDate(changePasswordDate);
        systemAttrsMod[1] = Modification.replace("CHANGE_PASSWORD_DATE", changePasswordDate);

        GUID idsrc = principal.getIdentitySource();
        try {
            AttributeDefinition attrDef = attributeDefAdmin.trustedLookup(idsrc, "PRINCIPAL", "PASSWORD");
            IdentitySource is = idsrcAdmin.trustedLookup(idsrc);
            if (is.isRuntimeOnly())
            {
                // This is thrown inside the try, so the InvalidArgumentException handler below
                // audits it and rethrows it as UnexpectedDataStoreException like the other
                // failures.
                throw new InvalidArgumentException("The specified identity source is runtime only: "+ is.getGuid().getId(), "IDENTITY_SOURCE_IS_RTONLY");                
            }
            String physicalMapping = (String)is.getPrincipalMappings().get(attrDef.getName());
            IMSGUID principalKey = new IMSGUID(principal.getIdentitySourceKey());

            if (is.isSQL())
            {
                // For SQL sources, a null password writes nothing. Otherwise the hash, built with
                // the source's algorithm and salt size, is stored, and the principal then holds
                // the hash instead of the plaintext.
                if (principal.getPassword() != null)
                {
                    String hashedPassword = passwordHandler.encode(principal.getPassword(), is.getAlgorithm(), is.getSaltSize());
                    getPrincipalAccess(is).updatePrincipal(is, principalKey, new Modification[]{Modification.replace(physicalMapping, hashedPassword)}, null, changePasswordDate, true);
                    principal.setPassword(hashedPassword);
                }
            }
            else
            {
                // Non-SQL sources receive the password exactly as the principal holds it, with no
                // hashing here.
                getPrincipalAccess(is).updatePrincipal(is, principalKey, new Modification[]{Modification.replace(physicalMapping, principal.getPassword())}, null, changePasswordDate, true);
            }
        }catch(DataNotFoundException e) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.NOT_FOUND, e, new String[]{principal.getUserID()});
            throw new UnexpectedDataStoreException(e);
        } catch (InvalidArgumentException e){
            AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, new String[]{principal.getUserID()});
            throw new UnexpectedDataStoreException(e);
        }finally {
            // The cache entry is flushed even when the store write fails, so no cached copy can
            // outlive a partial update.
            flushEntry(principal.getGuid().getId());
        }

        try{
            // Only the change-password flag and date are in systemAttrsMod. The user's own ID is
            // recorded as the last updater, not the admin name.
            updateAuthnData(principal, systemAttrsMod, principal.getUserID());
            userBehaviorListener.notify(principal.getGuid(), UserBehaviorEvent.CHANGE_PASSWORD);
        }catch(InvalidArgumentException e){
            throw new UnexpectedDataStoreException(e);
        }
    }
    
    @Override
    public void trustedEnableForRBA(Principal principal) throws UnexpectedDataStoreException
    {
        // An already enabled principal causes no write, audit entry or cache flush.
        if(principal.isEnabledForRBA()) return;
        
        AuthenticatorBitSet authenticators = principal.getAuthenticators();
        // RBA authenticator bit
        authenticators.set(6);
        principalSQLDAO.updateAuthenticators(principal.getGuid(), authenticators);

        auditLog(principal, AdminActionKey.ENABLE_PRINCIPAL_FOR_RBA);
        
        flushEntry(principal.getGuid().getId());
    }
    
    @Override
    public void trustedSetFirstRBAuthenticationDate(Principal principal) throws UnexpectedDataStoreException
    {
        // The first RBA authentication date is written only once. A principal with a null GUID is
        // skipped.
        if(principal.getGuid()!= null && principal.getFirstRBAuthenticationDate() == null)
        {
            principalSQLDAO.updateFirstRBAuthenticationDate(principal.getGuid(), new Date());
            flushEntry(principal.getGuid().getId());
        }
    }

    @Override
    public void trustedSetLastUsedSecondaryAuth(Principal principal, int index) throws UnexpectedDataStoreException
    {
        if(principal.getGuid()!= null && principal.getLastUsedSecondaryAuth() != index)
        {
            principalSQLDAO.updateLastUsedSecondaryAuth(principal.getGuid(), index);
            flushEntry(principal.getGuid().getId());
            // The principal object is not updated above, so this still reads the old value. Moving
            // from an old value of -1 or lower writes the new index but fires no notification.
            if(principal.getLastUsedSecondaryAuth() > -1)
            {
                try
                {
                    userBehaviorListener.notify(principal.getGuid(), UserBehaviorEvent.CHANGE_CHALLENGE_METHOD);
                }catch(InvalidArgumentException e){}
            }
        }
    }

    @Override
    public boolean trustedRecordLoginFailure(GUID principalGuid, boolean lockoutEnabled, Integer lockoutThreshold,
        Long failureWindowSec, Date lockoutExpiration, boolean emergencyAuthentication)
            throws DataNotFoundException {
        Principal principalDto = trustedRuntimeLookup(principalGuid);
        PrincipalDataAccessDTO principal = convertToDataAccessDTO(principalDto);
        Date now = new Date();
        boolean lockedOut = false;
        int failureCount;
        Date expireLockoutDate;
        Date failureDate;

        if (emergencyAuthentication) {
            expireLockoutDate = principal.getExpireEmergencyLockoutDate();
            failureDate = principal.getFailEmergencyDate();
            failureCount = principal.getFailEmergencyCount();
        } else {
            expireLockoutDate = principal.getExpireLockoutDate();
            failureDate = principal.getFailPasswordDate();
            failureCount = principal.getFailPasswordCount();
        }

        if (lockoutEnabled) {
            // Failures older than the window start the count over. With failureWindowSec = 300 and
            // now at 12:10:00, the window opens at 12:05:00, so a first failure stored at 12:04:59
            // resets the count to 0, and this failure makes it 1. A null failureWindowSec is
            // unboxed here and throws when lockout is enabled.
            Date failureWindowStart = new Date(now.getTime() - (failureWindowSec * 1000));
            if (failureDate != null && failureDate.before(failureWindowStart)) {
                failureCount = 0;
            }
        }

        failureCount++;
        // The failure date is set only on the first failure of a run. The window is therefore
        // measured from the first failure, not the latest, and later failures never extend it.
        if (failureCount == 1) {
            failureDate = now;
        }

        // lockoutThreshold is unboxed only when lockout is enabled. With a threshold of 3, the
        // third failure inside the window locks the account. Otherwise the stored lockout expiry
        // is written back unchanged.
        if (lockoutEnabled && (failureCount >= lockoutThreshold)) {
            lockedOut = true;
            expireLockoutDate = lockoutExpiration;
        }

        try {
            principalSQLDAO.updateLoginFailureCountAndLockoutStatus(principal.getGuid(),
                    principal.getRowVersion(), now, lockedOut, failureCount,
                    failureDate, expireLockoutDate, emergencyAuthentication, true);
        } catch (ConcurrentUpdateException e) {
            //Should never happen here.
            throw new UnexpectedDataStoreException("ConcurrentUpdateException should never be thrown here", e);
        }
        flushEntry(principalGuid.getId());

        if(lockedOut)
        {
            try
            {
                userBehaviorListener.notify(principalGuid, UserBehaviorEvent.USER_LOCKED_OUT);
            }catch(InvalidArgumentException e){}            
        }
        
        return lockedOut;
    }

    @Override
    public void trustedRecordLoginSuccess(GUID principalGuid, boolean updateLoginDate, boolean emergencyAuthentication)
            throws DataNotFoundException, UnexpectedDataStoreException{
        Principal principalDto = trustedRuntimeLookup(principalGuid);
        PrincipalDataAccessDTO principal = convertToDataAccessDTO(principalDto);
        Date now = new Date();
        // The last login date is written only when both the configured tracking flag and the
        // caller's flag are set.
        if (trackUserLastLoginDate && updateLoginDate) {
            principalSQLDAO.updateLastLoginDate(principalGuid, now);
        }
        
        int count = emergencyAuthentication ? principal.getFailEmergencyCount(): principal.getFailPasswordCount();
        // The reset, and its cache flush, happen only when failures were recorded for the chosen
        // kind of login, normal or emergency.
        if (count != 0) {
            // If principal has had a previous failed login then reset the
            // principal's failed login count.
            try {
                principalSQLDAO.resetPrincipalFailedAuthenticationCount(principalGuid,
                        principal.getRowVersion(), emergencyAuthentication, now, true);
            } catch (ConcurrentUpdateException e) {
                //Should never happen here.
                throw new UnexpectedDataStoreException("ConncurrentUpdateException should never be thrown here", e);
            }
            flushEntry(principalGuid.getId());
        }
    }

    @Override
    public boolean trustedCheckLockout(GUID principal, boolean isEmergencyAuthentication)
            throws DataNotFoundException
    {
        Principal user = trustedRuntimeLookup(principal);
        boolean lockoutFlag;
        Date lockoutExpiry;
        if (isEmergencyAuthentication) {
            lockoutFlag = user.isEmergencyLockoutFlag();
            lockoutExpiry =  user.getExpireEmergencyLockoutDate();
        } else {
            lockoutFlag = user.isLockoutFlag();
            lockoutExpiry = user.getExpireLockoutDate();
        }
        
        // A lockout with no expiry date is never cleared here. It stays locked until it is cleared
        // by other means.
        if (lockoutFlag && (lockoutExpiry != null)) {
            Date now = new Date();
            if (now.after(lockoutExpiry)) {
                try
                {
                    // A false result means the flag was not cleared. The stored lockout flag is
                    // then returned, with no cache flush and no unlock notification.
                    boolean updatedFlag =
                    principalSQLDAO.clearLockoutFlag(principal, 
                        user.getRowVersion(), now, isEmergencyAuthentication, true);
                    if (!updatedFlag)
                        return lockoutFlag;
                    flushEntry(principal.getId());
    
                    //user got unlocked, fire rba notification!
                    try
                    {
                        userBehaviorListener.notify(user.getGuid(), UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
                    }catch(InvalidArgumentException e){}
                    
                    return false;
                } catch (ConcurrentUpdateException e) {
                    throw new SystemException("ConcurrentUpdateException should not be thrown here", e);
                }
            }
        }
        return lockoutFlag;
    }

    @Override
    public void trustedSetAdministratorFlag(GUID principal, boolean isAdmin)
            throws DataNotFoundException
    {
        principalSQLDAO.setAdministratorFlag(principal, getAdminName(), isAdmin, new Date());
        flushEntry(principal.getId());
    }

    /**
     * Updates the stored principal data and the cache with the new Principal
     * @param principal Principal to update
     * @param systemAttrs Modifications to modify
     * @param adminNameOverride name recorded as last updater; the current admin name is used when null
     * @throws ConcurrentUpdateException A concurrent update occured
     */
    private void updateAuthnData(final Principal principal, Modification[] systemAttrs, String adminNameOverride)
            throws ConcurrentUpdateException, InvalidArgumentException, UnexpectedDataStoreException{
        final String cacheKey = principal.getGuid().getId();
        final String lastUpdatedBy = (adminNameOverride == null) ? getAdminName() : adminNameOverride;
        final Date lastUpdatedOn = new Date();
        final long rowVersion = principal.getRowVersion();
        // The store write and cache put happen only when the cache reports that the entry needs a
        // refresh. cancel stays true until the put succeeds, so any exception from the DAO or the
        // put cancels the pending cache update for this key.
        try {
            adminCache.get(cacheKey, 0);
        } catch (IMSCacheEntryNeedsRefreshException e) {
            boolean cancel = true;

            flushEntry(cacheKey);
            try {
                principalSQLDAO.updatePrincipalData(principal.getGuid(), systemAttrs,
                        null, lastUpdatedOn, lastUpdatedBy, rowVersion, true);

                // The cached copy is given the next row version, so a principal read at version 7
                // is cached as version 8.
                principal.setRowVersion(1 + rowVersion);
                principal.setLastUpdatedOn(lastUpdatedOn);
                principal.setLastUpdatedBy(lastUpdatedBy);
                adminCache.put(cacheKey, principal);
                cancel = false;
            } finally {
                if (cancel) {
                    adminCache.cancelUpdate(cacheKey);
                }
            }
        }
    }

    /**
     * @param principals the GUIDs of the principals to update
     * @param mod the modification applied to every principal
     * @throws InsufficientPrivilegeException The caller does not have enough privileges to perform the operation
     * @throws InvalidArgumentException The attribute can't be batch updated or the modification value is invalid
     */
    public void batchUpdate(GUID[] principals, Modification mod)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
    {
        Boolean rbaEnabled = null;
        if (mod.getName().equals("LOCKOUT_FLAG") ||
                mod.getName().equals("EMERGENCY_LOCKOUT_FLAG")){
            // Lockout attributes bypass ALLOWED_BATCH_UPDATE_SET, but only non-TRUE values get
            // through, so a batch can clear a lockout but never set one.
            if(Boolean.TRUE.equals(mod.getValue()))//can't set lockout to true directly
                throw new InvalidArgumentException("Can't directly lockout principals.", "PRINCIPAL_CANT_LOCK_BY_UPDATE");
        }else if (! ALLOWED_BATCH_UPDATE_SET.contains(mod.getName())){
            throw new InvalidArgumentException("Can't batch update " + mod.getName(), "INVALID_BATCH_UPDATE_ATTRIBUTE", new Object[]{mod.getName()});
        }else{
            if("ENABLED_FOR_RBA".equals(mod.getName()))
            {
                // The value must be a Boolean. A null is rejected, and the license check runs only
                // when enabling.
                rbaEnabled = (Boolean)mod.getValue();
                if(rbaEnabled == null) 
                {
                    throw new InvalidArgumentException("Modification value is not set","INVALID_ARGUMENT");
                }
                if(rbaEnabled){
                    rbaLicenseChecker.adminLicenseCheck(AdminActionKey.ENABLE_PRINCIPALS_FOR_RBA, null);
                }
            }
        }
        UpdateModsAuthzTracker authzTracker = new UpdateModsAuthzTracker();
        authzTracker.recordModification(mod);
        // Every principal is looked up and authorized before the single batch write, so a
        // privilege failure on any one stops the batch before that write. Registrations already
        // done for earlier entries in this loop are not undone.
        Principal[] prinObjs = new Principal[principals.length];
        for(int i = 0; i< principals.length; i++){
            prinObjs[i] = trustedLookup(null, principals[i]);

            authzCheckUpdate(prinObjs[i], prinObjs[i].getSecurityDomain(), null, new ArrayList<GUID>()/*need at least an empty array*/, authzTracker);

            if(principals[i] instanceof DNGUID || principals[i] instanceof SQLGUID){
                // Need to convert to IMSGUIDs... and if they don't exist, register the principal.
                GUID imsGuid = getIMSGUID(null, principals[i]);
                if (imsGuid == null) {
                    GUID identitySource = null;
                    if (principals[i] instanceof DNGUID) {
                        identitySource = idsrcAdmin.trustedGetIdentitySourceWithDN((DNGUID) principals[i]);                            
                    } else {
                        identitySource = getExtSQLIDS();
                    }
                    
                    IdentitySource is = idsrcAdmin.trustedLookup(identitySource);
                    if (is.isLDAP() || is.isExternalSQL()) {
                        // Only external SQL sources supply a security domain. LDAP registrations
                        // pass null.
                        GUID secDomainGuid = null;
                        if (is.isExternalSQL()) {
                            secDomainGuid = is.getSecurityDomainGuid();
                        }
                        try {
                            // The caller's array is overwritten with the registered GUID, and the
                            // batch write and cache flush below use it. Sources that are neither
                            // LDAP nor external SQL keep the original GUID.
                            principals[i] = trustedRegister(secDomainGuid, identitySource, principals[i]);
                        } catch (ConcurrentUpdateException e) {
                            throw new UnexpectedDataStoreException(e);
                        }
                    }
                }
            }
        }

        // rbaEnabled is non-null only for ENABLED_FOR_RBA, which goes through the RBA status
        // update instead of the generic attribute update.
        if(rbaEnabled!= null)
        {
            principalSQLDAO.batchUpdateRBAStatus(principals, rbaEnabled, getAdminName());
        }else{
            principalSQLDAO.batchUpdatePrincipals(principals, mod, getAdminName());
        }
        for(int i = 0; i< principals.length; i++){
            flushEntry(principals[i].getId());
            // The audit uses the principal objects looked up before any registration replaced the
            // GUID.
            auditLog(prinObjs[i], AdminActionKey.UPDATE_PRINCIPAL);
        }

        for (GUID principal : principals) {
            if("ENABLE_FLAG".equals(mod.getName()))
            {
                // Any value other than TRUE, including null, counts as disabling.
                if(Boolean.TRUE.equals(mod.getValue()))
                {
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_ENABLED);
                }else{
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_DISABLED);
                }
            }
            else if("START_DATE".equals(mod.getName()))
            {
                Date start = (Date)mod.getValue();
                if(start == null) continue;
                // A start date still in the future is reported as an expired account. A null date
                // sends no event.
                if(new Date().before(start))
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_ACCOUNT_EXPIRED);
            }
            else if("EXPIRATION_DATE".equals(mod.getName()))
            {
                Date exp = (Date)mod.getValue();
                if(exp == null) continue;
                if(new Date().after(exp))
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_ACCOUNT_EXPIRED);
            }
            else if("LOCKOUT_FLAG".equals(mod.getName()) || 
                    "EMERGENCY_LOCKOUT_FLAG".equals(mod.getName()))
            {
                    // Only unlocking can reach this point, since setting a lockout to true was
                    // rejected above.
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
            }
        }
    }


    /**
     *
     * Unregisters or deletes the principals of a top level security domain in an identity source.
     *
     * @param domainId         the security domain to dereference
     * @param identSrcId       the identity source in which the dereference operation is issued.
     * @param delFlag          forces deletion of the principals instead of unregistering them.
     *
     */
    public void dereferenceTopLevelDomain(GUID domainId, GUID identSrcId,
                                          boolean delFlag)
            throws DataNotFoundException,
            InsufficientPrivilegeException,
            ConcurrentUpdateException, UnexpectedDataStoreException, InvalidArgumentException, ObjectInUseException
    {
        SecurityDomain domain = securityDomainAdmin.trustedLookup(domainId) ;
        if ( domain.isTopLevel() )
        {

            // Authorization is checked before the identity source is looked up. Runtime-only
            // sources then return without changing anything.
            if (! authz.checkAccess("DELETE", "DOMAIN")) {
                unauthorizedDeferenceError(domain);
            }

            IdentitySource identSrc = idsrcAdmin.trustedLookup( identSrcId );
            if(identSrc.isRuntimeOnly()){
                return;
            }
            // Principals of a non-internal identity source are only unregistered,
            // unless delFlag forces their deletion.
            if ( ! identSrc.isInternal() && ! delFlag )
            {
                unregisterDomainPrincipals(domainId, identSrcId);
            }
            else
            {
                deleteDomainPrincipals(domainId, identSrcId);
            }

        }
        else
        {
            // Subdomains are rejected, and the typed GUID and name are passed as message
            // parameters.
            Object[] params = { domain.getKey().getTypedGuid(), domain.getName()};
            throw new InvalidArgumentException("Invalid action for a subdomain",
                                               "TOPLEVEL_SECURITY_DOMAIN_REQ",
                                               params);
        }
    }


    private void unauthorizedDeferenceError(SecurityDomain domain)
            throws InsufficientPrivilegeException {
        // The failure is audited before the exception is thrown. This method always throws.
        AUDIT_LOG.logAdminEvent(AdminActionKey.DEREFERENCE_REALM, Result.FAIL,
                ReasonKey.INSUFFICIENT_PRIVILEGE, domain.getDomainObjectDetails(), null, new String[0]);
        throw new InsufficientPrivilegeException(
            "Unauthorized Principal action attempted.",
            "INSUFFICIENT_PRIVILEGE");
    }

    
}
