package com.rsa.ims.admin.impl;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.ConnectionException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.PasswordPolicyViolationException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PasswordRegistryHelper;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.LISGUID;
import com.rsa.ims.common.NISGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PrincipalAdministrationImpl implements PrincipalAdministration, ConfigurationChangeListener, IMSStartStopListener{
    private static final AuditLog    AUDIT_LOG;
    private SystemISPrincipalAccess principalSQLDAO;    
    private IdentitySourceAdministration idsrcAdmin;
    private IMSCacheManager adminCache;
    private IMSCacheManager runtimeCache;
    private PasswordValidator policyEvaluator = null;
    private PasswordRegistryHelper passwordRegistryHelper = null;
    
    
    /**
     * This method checks if this is a moved user and if so, update the new dn.
     * We determine a moved user by having a different exuid in the identity
     * source than what we have already registered.
     *
     * @param principal
     *            - The user information from ldap.
     * @param is
     *            - The identity source which the LDAP is a member.
     * @return The guid of the pre-existing IMS user if found.
     * @throws ConcurrentUpdateException
     * @throws InvalidArgumentException
     */
    private GUID checkForMovedLDAPUser(final PrincipalAccessDTO principal, final IdentitySource is) throws ConcurrentUpdateException, InvalidArgumentException {
        // Matches the stored principal by exuid within this identity source only.
        Filter f = Filter.and(Filter.equal("EXUID", principal.getExuid()), Filter.equal("IDENTITY_SRC_ID", is.getGuid()));
        List<PrincipalDataAccessDTO> principals = principalSQLDAO.searchPrincipalData(f, 1, null);
        
        if (principals.isEmpty())
        {
            return null;  //Couldn't find matching user
        }
        
        if (principals.size() > 1)
        {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID, new String[] {principal.getExuid()});
            throw new SystemException("Multiple principals found with same exuid");
        }
        //The user registered in IMS doesn't match the user in the ids--update, flush, and refresh the attributes.
        PrincipalDataAccessDTO princip = principals.get(0);
        // The cached copy is flushed before the stored row is changed, following the order
        // described in the comment above.
        flushEntry(princip.getGuid().getId());
        
        // The array holds one or two entries. Slot 0 is always the identity source key, and slot 1
        // is used only when the login IDs differ ignoring case. For example, stored "jdoe" and
        // directory "JDoe" give one modification, while "jdoe" and "john.doe" give two.
        Modification[] mod = null;
        if (StringUtils.equalsIgnoreCase(princip.getUserID(), principal.getUserID()))
        {
            mod = new Modification[1];
        }
        else
        {
            mod = new Modification[2];
            mod[1] = Modification.replace("LOGINUID", principal.getUserID());
        }

        // LDAP keys are stored in normalized form so they match what later lookups compare
        // against.
        mod[0] = Modification.replace("IDENTITY_SRC_KEY", DNGUID.normalize(principal.getGuid().toString()));
        
        // The stored row version is passed back so that a concurrent change to this row surfaces
        // as ConcurrentUpdateException.
        principalSQLDAO.updatePrincipalData(princip.getGuid(), mod, null, new Date(), getAdminName(), princip.getRowVersion(), true);        
        AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.SUCCESS, ReasonKey.UPDATE_LDAP_PRINCIPAL_DN, new String[] {
                princip.getGuid().toString() });
        return princip.getGuid();
    }
        
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.PrincipalAdministration#trustedLookup(com.rsa.common.GUID, com.rsa.common.GUID, boolean, boolean)
     */
    public Principal trustedLookup(final GUID isGuid, final GUID imsGuid, final boolean isRuntime, final boolean includeAttributes)
            throws DataNotFoundException
    {
        // Delegates with no attribute mask.
        return trustedLookup(isGuid, imsGuid, isRuntime, includeAttributes, null);
    }
    

    /**
     * Serves from the runtime or admin cache. On a cache miss it rebuilds the principal from the
     * stored data and the identity source, handling moved users, and caches the result.
     */
    private Principal loadRegisteredPrincipal(GUID isGuid, final GUID imsGuid, final boolean isRuntime,
            final boolean includeAttributes, String[] attributeMask) throws DataNotFoundException, ConcurrentUpdateException,
    InvalidArgumentException
    {
        Principal principal = null;
        String cacheKey = imsGuid.getId();
        IMSCacheManager myCache = isRuntime ? runtimeCache : adminCache;
        try {
            Principal cachedPrincipal = (Principal) myCache.get(cacheKey);
            principal = (Principal) cachedPrincipal.deepCopy(); // Return a copy so that the cached object does not get changed unless it
                                                                // is 'put' in the cache
            if (!includeAttributes) {
                // Applied to the copy only, so the cached entry keeps its attributes for later
                // callers.
                principal.setAttributes(null);
            }
            // Next, make sure that the identity source retrieved matches the one passed in.
            if (isGuid != null) {
                // Checked against the cached principal's identity source. A cache hit does not
                // bypass the source check.
                identsrcMatch(isGuid, principal.getIdentitySource());
            }
        }
        catch (IMSCacheEntryNeedsRefreshException e) {
            // Starts true so that any exception thrown while reloading releases the pending update
            // on cacheKey in the finally block. Otherwise that key could be left waiting.
            boolean cancel = true;
            try {  
                PrincipalAccessAttributeMask mask = null;
                IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    
                if (includeAttributes || attributeMask != null) { 
                    Set<AttributeDefinition> aAttrDefs = getAuthorizedIntrinsicAttributeDefs(systemIS.getSecurityDomainGuid());
                    Map<String, String> intrinsicMap = getIntrinsicMap();
                    // With no caller mask, system and all intrinsic attributes are loaded. A
                    // caller mask is completed with the required attributes. When attributes are
                    // not requested and no mask is given, mask stays null.
                    attributeMask = (attributeMask == null) ? new String[] { "SYSTEM_ATTRIBUTES",
                            "ALL_INTRINSIC_ATTRIBUTES"} : fillRequiredAttrs(attributeMask);
                    mask = new PrincipalAccessAttributeMask(attributeMask, aAttrDefs);
                    mask.setIntrinsicMappings(intrinsicMap);
                } 
    
                //A user is first created as a principalDataDTO in the database.  Get that first.
                PrincipalDataAccessDTO principalDataDto = principalSQLDAO.lookupPrincipalData(imsGuid, mask);
    
                 
                // When no identity source was given, it is taken from the stored data. Otherwise
                // the stored source must match the one requested.
                if (isGuid == null) {
                    isGuid = new IMSGUID(principalDataDto.getIdentitySourceId());
                }
                else {
                    identsrcMatch(isGuid, new IMSGUID(principalDataDto.getIdentitySourceId()));
                }
    
                IdentitySource userIS = idsrcAdmin.trustedLookup(new IMSGUID(principalDataDto.getIdentitySourceId()));
    
                // The key class depends on the source type. Any type other than LDAP, NIS, local
                // or SQL is rejected with SystemException.
                GUID identitySourceKey;
                if (userIS.isLDAP()) {
                    identitySourceKey = new DNGUID(principalDataDto.getIdentitySourceKey());
                } else if (userIS.isNIS()) {
                    identitySourceKey = new NISGUID(principalDataDto.getIdentitySourceKey());
                }
                else if (userIS.isLocalIS()) {
                    identitySourceKey = new LISGUID(principalDataDto.getIdentitySourceKey());
                }
                else if (userIS.isSQL()) {
                    identitySourceKey = new IMSGUID(principalDataDto.getIdentitySourceKey());
                } 
                else {
                    throw new SystemException("Unsupported identity source provided: " + userIS.getName());
                }
    
                IdentitySource runtimeIS;
                // Runtime lookups read from the linked runtime source when there is one. Otherwise
                // they fall back to the user's own source.
                if (isRuntime && userIS.getRuntimeSource() != null) { //If runtimesource isn't set, the user can only access admin attributes.
                    runtimeIS = idsrcAdmin.trustedLookup(userIS.getRuntimeSource());
                } else {
                    runtimeIS = userIS;
                }
    
                GUID exuid = new IMSGUID(principalDataDto.getExuid());          
    
                //Get the principalAccessDto-- if a user was moved, we should have a situation where lookup wont find the user.
                //And then we will search by exuid in the identity store.
                PrincipalAccessDTO principalAccessDto;
                try{
                    principalAccessDto = loadAccessDTO(runtimeIS, identitySourceKey, includeAttributes);
    
                    // Thrown inside the try, but InvalidArgumentException is not caught by the
                    // DataNotFoundException handler below, so it reaches the caller.
                    if(userIS.isUseEmailAsLoginId() && principalAccessDto.getEmail()==null){
                        throw new InvalidArgumentException("Invalid user configuration found in the identity source. When email is used as the login id, it must be defined.", "EMAIL_AS_USERID_INVALID_SETTING"); 
                    }
                    
                    // A move is assumed only when the source is LDAP, moves are enabled, an exuid
                    // mapping is configured and an exuid is stored. The stored exuid must also
                    // differ, ignoring case, from the one now read from the directory.
                    if (userIS.isLDAP() && userIS.isLdapUserMoveEnabled() && userIS.getPrincipalMapExuid()!=null && exuid.getId() != null 
                            && !StringUtils.equalsIgnoreCase(principalAccessDto.getExuid(), exuid.getId())
                            ) {
                        //It's an LDAP user, and the exuid in ldap doesn't match the exuid in IMS.
                        //The user has been moved, re-register the user with the same parameters as before the move.
                        try{
                            principal = reRegisterPrincipalAccess(principalAccessDto, principalDataDto, userIS.getSecurityDomainGuid(), userIS, systemIS, mask);
                        }
                        catch(Exception someException){
                            AUDIT_LOG.logSystemEvent(SystemActionKey.REGISTER_PRINCIPAL, new String[] { "Failed to register moved principal when searching by identity source key: " + someException.getMessage() });
                            throw new DataNotFoundException(someException.getMessage(), "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {principalAccessDto.toString()});
                        }
                    }
                    //If the ids is external, always refresh the data in IMS_PRINCIPAL_DATA
                    else if (!userIS.isInternal()) {
                        // For external sources the stored copy is refreshed from the identity
                        // source before conversion, so the returned principal reflects the
                        // source's current values.
                        principalDataDto = updateStoredExternalAttrs(principalAccessDto, principalDataDto, userIS);
                        principal = convertPrincipal(principalDataDto, principalAccessDto, userIS, systemIS); 
                    }  
                    else{
                        principal = convertPrincipal(principalDataDto, principalAccessDto, userIS, systemIS); 
                    }
                }
                catch(DataNotFoundException dnfe){
                    //If lookup failed and the ids is SQL-based or user moves are not enabled, all we can do is propagate this exception to the caller.
                    if(userIS.isSQL() || !userIS.isLdapUserMoveEnabled()){
                        throw dnfe;
                    }
                    // LDAP users are located again by their stored exuid. Other sources are
                    // searched by the stored login user ID and then re-registered.
                    if(userIS.isLDAP()){
                        //Search the directory server for the old exuid, to see if we can locate the new dn.
                        principalAccessDto = searchDirectoryForExuid(exuid, identitySourceKey, runtimeIS, includeAttributes);
                        //We found it!  Grab the new object guid (dn), update principalDataDto and log it.
                        String identitySourceKeyString = principalAccessDto.getGuid().getId();
                        if(userIS.isLDAP()){
                            identitySourceKeyString = DNGUID.normalize(identitySourceKeyString);
                        }
                        Modification mod = Modification.replace("IDENTITY_SRC_KEY", identitySourceKeyString);
                        // The key is rewritten in place, keeping the same principal GUID, unlike
                        // re-registration. The data is then read again so the principal is built
                        // from the updated row.
                        principalSQLDAO.updatePrincipalData(principalDataDto.getGuid(), new Modification[]{mod}, null, new Date(), getAdminName(), principalDataDto.getRowVersion(), true);
                        
                        AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.SUCCESS, ReasonKey.UPDATE_LDAP_PRINCIPAL_DN, new String[]{ identitySourceKeyString, identitySourceKey.toString() });
                         
                        // Look up again so the new identity source key will stick
                        principalDataDto = principalSQLDAO.lookupPrincipalData(principalDataDto.getGuid(), mask);
                        principal = convertPrincipal(principalDataDto, principalAccessDto, userIS, systemIS);
                    }
                    else{
                        //Look the user up by login user ID in the external identity source and re-register it if found.
                        PrincipalAccessDTO principalAccessDto1 = searchExternalIdentitySourceForUser(principalDataDto.getUserID(),
                                runtimeIS, includeAttributes);
                        try{
                            principal = reRegisterPrincipalAccess(principalAccessDto1, principalDataDto, userIS.getSecurityDomainGuid(), userIS, systemIS, mask);
                        }
                        catch(Exception someException){
                            AUDIT_LOG.logSystemEvent(SystemActionKey.REGISTER_PRINCIPAL, new String[] { "Failed to register moved principal when searching by userid: " + someException.getMessage() });
                            throw new DataNotFoundException(someException.getMessage(), "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {principalAccessDto1.toString()});
                        }
                    }
                }
                // Stored under the principal's own GUID. After a re-registration this differs from
                // the requested cacheKey.
                myCache.put(principal.getGuid().getId(), principal);
                // Cancel the pending cache update only when the principal was stored under a
                // different key. After a re-registration the principal has a new GUID, so the
                // update waiting on the requested key must be released.
                cancel = !cacheKey.equals(principal.getGuid().getId()); //Don't cancel our update if the principal was cached under this same key.
            }
            finally {
                if (cancel) {
                    myCache.cancelUpdate(cacheKey);
                }
            }
        }
        return principal;
    }

    /**
     * Deletes the stored principal data and registers the principal again.
     * Assumes that a connection to the identity store is available. 
     * @param principalAccessDto -- The data available in the identity store.
     * @param principalDataDto -- The data currently registered and stored.
     * @param securityDomain -- The security domain which this principal will be a member of.
     * @param identitySource -- The identity source which the principal belongs to.
     * @param internalIS -- The internal identity source.
     * @param attributeMask -- The attribute mask used for the registration.
     * @return The newly registered principal.
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     * @throws ObjectInUseException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     */
    private Principal reRegisterPrincipalAccess(final PrincipalAccessDTO principalAccessDto,
            final PrincipalDataAccessDTO principalDataDto, GUID securityDomain,
            final IdentitySource identitySource, final IdentitySource internalIS,
            final PrincipalAccessAttributeMask attributeMask) throws UnexpectedDataStoreException,
            DataNotFoundException, ObjectInUseException, InvalidArgumentException,
            ConcurrentUpdateException
    {
        // Delete principal before re-registering principal
        principalSQLDAO.deletePrincipalData(principalDataDto.getGuid());
        // The stored row is already deleted at this point. If internalRegister throws, this method
        // does not restore the old row.
        Principal registrant = internalRegister(securityDomain, identitySource, principalAccessDto, attributeMask);
        auditLog(registrant, AdminActionKey.REGISTER_PRINCIPAL);
        return registrant;
    }
    
    /**
     * Searches an external identity source for a (registered) user based on the given login user ID.  
     * @param userID -- The user ID to search for.
     * @param runtimeIS -- The identity source which to search within.
     * @param includeAttributes -- If true, we will grab all external attributes for this principal.
     * @return -- The principal matching the login user Id provided, or DataNotFoundException if not found.
     * @throws InvalidArgumentException
     * @throws DataNotFoundException -- If no user is found for this login user Id.
     */
    private PrincipalAccessDTO searchExternalIdentitySourceForUser(String userID, final IdentitySource runtimeIS, final boolean includeAttributes)
            throws InvalidArgumentException, DataNotFoundException
    {
        // One result is requested. An empty result becomes DataNotFoundException.
        Filter f = Filter.equal("LOGINUID", userID);
        List<PrincipalAccessDTO> principals = getPrincipalAccess(runtimeIS).searchPrincipal(
                runtimeIS,
                includeAttributes, f, 1, null);

        if (principals.isEmpty()) {
            throw new DataNotFoundException("Could not locate user with login user ID: " + userID, "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {userID});
        }

        if (principals.size() > 1) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
                    ReasonKey.MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID, new String[] { userID });
            throw new SystemException("Multiple principals found with same user ID");
        }

        return principals.get(0);
    }
    
    /**
     * This method searches the directory server for an exuid to see if we can determine a new dn for this old user.
     * @param exuid -- The old exuid
     * @param identitySourceKey -- The old dn registered.
     * @param is -- The identity source that we are looking in.
     * @param includeAttributes -- True if we want attributes back, false if not.
     * @return The found directory user.
     * @throws DataNotFoundException -- Throws an error if not found.
     * @throws InvalidArgumentException 
     */
    private PrincipalAccessDTO searchDirectoryForExuid(final GUID exuid, final GUID identitySourceKey, final IdentitySource is, final boolean includeAttributes)
    throws DataNotFoundException, InvalidArgumentException
    {
        // The filter attribute is the identity source's configured exuid mapping. A limit of 2 is
        // enough to detect a duplicate exuid without fetching more entries.
        Filter f = Filter.equal(is.getPrincipalMapExuid(), exuid);
        List<PrincipalAccessDTO> principals = getPrincipalAccess(is).searchPrincipal(
                is,
                includeAttributes, f, 2, null);
        
        if (principals.isEmpty())
        {
            throw new DataNotFoundException("Could not locate LDAP user with exuid", "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {identitySourceKey.toString()});
        }

        if (principals.size() > 1)
        {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID, new String[] {exuid.toString()});
            throw new SystemException("Multiple principals found with same exuid");
        }

        return principals.get(0);
    }

    private void updatePasswordHistory(IdentitySource is, Principal prince, String newPassword,
            String oldPassword) throws PasswordPolicyViolationException{
        // Looked up only when no evaluator was injected through the setter.
        if(policyEvaluator == null){  //lazy load the password evaluator.
            policyEvaluator = (PasswordValidator) ComponentUtils.getBean("PolicyEvaluator");
        }
        // Policy is checked first. On failure the exception is thrown before any history is
        // recorded.
        PolicyEvaluationResponse response = policyEvaluator.adminCheckPasswordPolicyExistingUser(prince.getSecurityDomain(), prince.getGuid(), newPassword, prince.getChangePasswordDate(), prince.isChangePasswordFlag(), is.getSaltSize());
        if(!response.isPolicySatisfied()){
            throw new PasswordPolicyViolationException("Password policy not satisfied", response.getReasonKey(), response.getMessageParameters());
        }
        registerPasswordHistory(newPassword, oldPassword, prince);
    }

    private void registerPasswordHistory(String newPassword, String oldPassword,
            Principal prince) {
        if(passwordRegistryHelper == null){
            passwordRegistryHelper = (PasswordRegistryHelper) ComponentUtils.getBean("PasswordRegistryHelper");
        }
        // A null new password records nothing.
        if(newPassword != null){
            passwordRegistryHelper.registerPassword(newPassword, oldPassword, prince);
        }
    }
    
    public void setPolicyEvaluator(PasswordValidator policyEval){
        this.policyEvaluator = policyEval;
    }
    
    
    public void setPasswordRegistryHelper(PasswordRegistryHelper registry){
        this.passwordRegistryHelper = registry;
    }
    
    /**
     * Finds the first identity source that is external SQL-based.
     * 
     * @return The guid of that identity source, or null if there is none.
     */
    private GUID getExtSQLIDS(){
      // Returns the first external SQL source in the order the sources are returned, or null when
      // there is none.
      GUID identitySource = null;
      IdentitySource[] ids = idsrcAdmin.trustedGetIdentitySources();
      for(int i = 0; i < ids.length; i++){
        if(ids[i].isExternalSQL()){
          identitySource = ids[i].getGuid();
          break;
        }
      }
      return identitySource;
    }
    
    /*  (non-Javadoc)
     * @see com.rsa.ims.admin.PrincipalAdministration#trustedSearchByUID(java.lang.String, boolean, java.lang.String[])
     */
    public Principal[] trustedSearchByUID(final String loginUID, final boolean includeUnregistered, String[] attributeMask) throws DataNotFoundException
    {
        List<Principal> principals = new ArrayList<Principal>();
        HashSet<GUID> identitySources = new HashSet<GUID>();
        GUID identSrcId;

        if(attributeMask != null)
        {
            attributeMask = fillRequiredAttrs(attributeMask);
        }
 
        IdentitySource idsrcs[] = idsrcAdmin.trustedGetIdentitySources(false);

        PrincipalAccessAttributeMask attrMask = (attributeMask == null) ? null : new PrincipalAccessAttributeMask(attributeMask);
        
        /* First, we collect the matches from the registered principals. If
         * unregistered principals are included, we then search the identity
         * sources which had no registered match.
         */
        List<PrincipalDataAccessDTO> principalData = principalSQLDAO.searchPrincipalData(Filter.equal("LOGINUID", loginUID), idsrcs.length, attrMask);
        // At most idsrcs.length rows are requested, because each identity source is expected to
        // hold at most one match for a login ID.
        for (int i = 0; i < principalData.size(); i++) {
            identSrcId = new IMSGUID(principalData.get(i).getIdentitySourceId());
            Principal p = trustedLookup(identSrcId, principalData.get(i).getGuid(), true, false, attributeMask);
            // An unregistered match is left out unless requested, but its identity source is still
            // recorded so it is not searched again below.
            if (includeUnregistered || p.isRegistrationFlag()) {
                principals.add(p);
            }
            identitySources.add(p.getIdentitySource());  //Keep track of the identity sources which we searched through.
        }

        if (includeUnregistered) {
            for(IdentitySource ids:idsrcs){
                if(!identitySources.contains(ids.getGuid())){
                    // Internal sources, sources without a security domain and runtime-only sources
                    // are skipped. The per-source search rejects runtime-only sources.
                    if(!ids.isInternal() && ids.getSecurityDomainGuid()!=null && !ids.isRuntimeOnly()){
                        try{
                            // The three-argument overload always includes unregistered users.
                            Principal[] p = trustedSearchByUID(loginUID, ids.getGuid(), true);
                            if(p.length > 1){
                                throw new DataNotFoundException("Invalid configuration. Multiple userids in same identity source. Loginuid: " + loginUID + " identity source: ", idsrcs[0].getName());
                            }
                            else if(p.length == 1){
                                principals.add(p[0]);
                            }
                        }
                        catch(InvalidArgumentException ia){
                            //Just ignore this--we will keep moving on. 
                        }
                    }
                }
            }
        }
        return (Principal[]) principals.toArray(new Principal[0]);
    }
    
    
    /*  (non-Javadoc)
     * @see com.rsa.ims.admin.PrincipalAdministration#trustedSearchByUID(java.lang.String, com.rsa.common.GUID, boolean, java.lang.String[])
     */
    public Principal[] trustedSearchByUID(final String loginUID, final GUID identitySource, final boolean includeUnregistered, String[] attributeMask) throws DataNotFoundException, InvalidArgumentException
    {

        List<Principal> principals = new ArrayList<Principal>();
        IdentitySource idsrc = idsrcAdmin.trustedLookup(identitySource);
        PrincipalAccessAttributeMask mask = null;
        if(attributeMask != null)
        {
            attributeMask = fillRequiredAttrs(attributeMask);
            mask = new PrincipalAccessAttributeMask(attributeMask);
        }

        // Runtime-only sources are rejected before any data is read.
        if (idsrc.isRuntimeOnly())
        {
            throw new InvalidArgumentException("A runtime identity source cannot be used as a search parameter.", "IDENTITY_SOURCE_IS_RTONLY");
        }

        List<PrincipalDataAccessDTO> principalData = principalSQLDAO.searchPrincipalData(Filter.and(Filter.equal("LOGINUID", loginUID), Filter.equal("IDENTITY_SRC_ID", identitySource.getId())), 1, mask);

        if (principalData.size() == 1)
        {
            // Attributes are returned only when the caller supplied a mask.
            Principal p = trustedLookup(identitySource, principalData.get(0).getGuid(), true, (attributeMask != null) ? true : false,
                    attributeMask);

            principals.add(p);
        }
        else if (principalData.size() > 1)
        {
            throw new DataNotFoundException("Invalid configuration. Multiple userids in same " +
                    "identity source. Loginuid: " + loginUID + " identity source: ", idsrc.getName());
        }
        
        // principalData size < 1, check for unregistered otherwise log exception/error
        try {
            // The identity source itself is searched only when nothing is registered for this
            // login ID there.
            if (includeUnregistered && principalData.size() < 1) {                
                PrincipalAccessAttributeMask attrMask = null;
                // For external SQL sources the search is limited to the core fields, with system
                // and intrinsic masks cleared.
                if (idsrc.isExternalSQL()) {
                    attrMask = new PrincipalAccessAttributeMask(PrincipalAccessAttributeMask.DEFAULT_CORE_FIELDS);
                    attrMask.setSystemMask(null);
                    attrMask.setIntrinsicMask(null);
                }                    
                List<PrincipalAccessDTO> princes = searchPrincipalAccess(Filter.equal("LOGINUID", loginUID), idsrc, attrMask);
                if (princes.size() > 1) {
                    throw new DataNotFoundException("Invalid configuration. Multiple userids in same " +
                            "identity source. Loginuid: " + loginUID + " identity source: ", idsrc.getName());
                }
                else if (princes.size() == 1) {
                    IdentitySource system = idsrcAdmin.trustedGetInternalIdentitySource();                    
                    // With no stored data, the result is an unregistered principal built from the
                    // identity source entry alone.
                    Principal p = convertPrincipal(null, princes.get(0), idsrc, system);  
                    principals.add(p);
                }
            }
        }
        catch (ConnectionException e) {
            // the server might be temporarily unavailable.  Hide the exception
        }
        catch (SystemException se) {
            // the identity source may have been deleted, ignore the user.  Intentional catch log
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, se, new String[]{loginUID, identitySource.getId()});
        }
        return principals.toArray(new Principal[0]);
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.PrincipalAdministration#trustedSearchByUID(java.lang.String, com.rsa.common.GUID, java.lang.String[])
     */
    public Principal[] trustedSearchByUID(final String loginUID, final GUID identitySource,
            final String[] attributeMask)
            throws DataNotFoundException, InvalidArgumentException
    {
        // Unregistered users are always included by this overload.
        return trustedSearchByUID(loginUID, identitySource, true, attributeMask);
    }
}
