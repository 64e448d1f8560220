/*
 * Administers principals: it unregisters a principal, turns stored data and access DTOs into
 * public Principal objects, and offers many search variants that mostly resolve a top-level
 * security domain and then delegate to one general search overload. In that overload's call order,
 * the owner comes first, then the show-invisible-domains flag, the identity source, the search
 * filter, an override filter, a flag that is true only for unregistered searches, the row limit,
 * the attribute names and a search context. The paged variants share one protocol:
 * initializeSearchContext, search only while the context reports more rows, then
 * updateSearchContext. endPagedSearch ends that protocol by cleaning up and clearing the context.
 */
package com.rsa.ims.admin.impl;

import com.rsa.command.InvalidSessionException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.IterativeSearchException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class implements the PrincipalAdministration interface.  It is responsible
 * for the management of principals within the IMS system.
 */
public class PrincipalAdministrationImpl implements PrincipalAdministration {
    
    /**
     * Data access object used here to strip a principal's role assignments during unregistration.
     */
    private SystemISPrincipalAccess principalSQLDAO;
    private PrincipalAccessDtoFactory dtoFactory;
    private GroupAdministration groupAdministration;
    private IdentitySourceAdministration idsrcAdmin;
    private AuthenticatorAdministration authnAdmin;
    /**
     * Shared cache that is flushed alongside this class's own cache entry when a principal is
     * unregistered.
     */
    private IMSCacheManager daCache;
    protected static TraceLog traceLog = TraceLog.getTraceLogger(PrincipalAdministrationImpl.class);

    private final AuditLog auditLog = AuditLogFactory.getLog(PrincipalAdministrationImpl.class);
    /**
     * Starts as null, yet convertPrincipal calls it whenever it builds a new Principal from
     * separate DTOs, so it must be assigned before that path runs.
     */
    private SecurityQuestionsHelper securityQuestionsHelper = null;
    
    /**
     * {@inheritDoc}
     */
    public void trustedUnregisterExplicit(GUID guid) throws DataNotFoundException, ConcurrentUpdateException {
        // The principal is loaded through the trusted path, so a missing GUID surfaces as
        // DataNotFoundException before anything is changed.
        Principal pe = trustedLookup(guid);
        // Returns early only when both flags are already false; a principal with only one of them
        // cleared still goes through the full unregistration below and gets both cleared.
        if (!pe.isRegistrationFlag() && !pe.isEnabled()) { // Already unregistered.
            return; // Not an error.
        }
        pe.setEnabled(false);
        pe.setRegistrationFlag(false);
        GUID idsrcId = pe.getIdentitySource();
        // The identity source is fetched so that the principal's security domain can be reset to
        // the domain that owns that source.
        IdentitySource idsrc = idsrcAdmin.trustedLookup(idsrcId);
        // Role assignments are removed directly through the DAO, before the principal record
        // itself is saved.
        principalSQLDAO.unassignPrincipalRoles(guid);
        pe.setSecurityDomain(idsrc.getSecurityDomainGuid());
        try {
            // InvalidArgumentException is not declared by this method, so it is rewrapped;
            // UnexpectedDataStoreException can be thrown undeclared, which means it is unchecked.
            updateAuthnData(pe, null);
        } catch (InvalidArgumentException iae) {
            throw new UnexpectedDataStoreException(iae);
        } finally {
            // Runs in finally so that both the local entry and the shared cache entry are dropped
            // even if saving fails, leaving no stale copy of the principal.
            flushEntry(guid.getId());
            daCache.flushEntry(guid.getId());
        }
        // Reached only after a successful save; the early return and any exception both skip the
        // audit entry.
        auditLog(pe, AdminActionKey.UNREGISTER_PRINCIPAL); 
    }

    /**
     * Converts the given database-specific Principal object into a public interface compliant Principal object.
     * That is, with Attributes in unmapped form (i.e., according to the external type),
     * if <code>idsrcAttrMapOpt</code> is not <code>null</code>, and with the external account status set
     * (i.e., <code>idsAdministratorDisabled</code> or <code>idsAdministratorEnabled</code>, if <code>idsrcEntOpt</code>
     * is not <code>null</code>).
     * @param dataDto The principal data object.
     * @param accessDto The principal access object.
     * @param idsrcEntOpt An Optional <code>IdentitySource</code> object.
     * @param idsrcAttrMapOpt An Optional <code>IdentitySource</code> object.
     * @return A <code>Principal</code> DTO.
     * @throws InvalidArgumentException 
     */
    private Principal convertPrincipal(PrincipalDataAccessDTO dataDto, PrincipalAccessDTO accessDto, 
            IdentitySource idsrcEntOpt,
        IdentitySource idsrcAttrMapOpt) throws InvalidArgumentException {
        // Starts null and is assigned on both branches below, so the shared authenticator check
        // after the if/else always has a target.
        Principal p = null;
        Attribute[] tagAttrs = null;
        // An identity check, not equals: when both DTOs are the same object, that object already
        // is a Principal and is adjusted in place instead of being copied.
        if (dataDto == accessDto) {
            p = (Principal) accessDto;
            // Only in this branch are mapped data attributes attached without also requiring
            // idsrcEntOpt.
            if (idsrcAttrMapOpt != null) {
                tagAttrs = dataDto.getExtendedAttributes();
                Attribute[] externalAttrs = unmapAttributeNames(tagAttrs, idsrcAttrMapOpt);
                p.setAttributes(externalAttrs);
            }
            if (idsrcEntOpt != null) {
                setupExternalAccountStatus(p, idsrcEntOpt, accessDto);
                // For native identity source
                if (idsrcEntOpt.isNativeEnable()) {
                    p.setEnabled(accessDto.isNativeEnabled());
                }
            } // end if the account status is required
        } else {
            // If both DTOs are null, an empty Principal comes back with none of the fields below
            // filled in.
            p = new Principal();
            Attribute[] externalAttrs = null;
            if (dataDto != null) {
                p.setGuid(dataDto.getGuid());
                p.setRowVersion(dataDto.getRowVersion());
                p.setChangePasswordFlag(dataDto.isChangePasswordFlag());
                p.setStartDate(dataDto.getStartDate());
                p.setRegistrationFlag(dataDto.isRegistrationFlag());
                p.setLockoutFlag(dataDto.isLockoutFlag());
                p.setEmergencyLockoutFlag(dataDto.isEmergencyLockoutFlag());
                p.setImpersonatableFlag(dataDto.isImpersonatableFlag());
                p.setImpersonatorFlag(dataDto.isImpersonatorFlag());
                
                p.setLastUpdatedOn(dataDto.getLastUpdatedOn());
                p.setLastUpdatedBy(dataDto.getLastUpdatedBy());
                p.setEnabled(dataDto.isEnabled());
                // The stored owner id is wrapped as an IMSGUID and becomes the principal's
                // security domain.
                p.setSecurityDomain(new IMSGUID(dataDto.getOwnerId()));
                p.setIdentitySource(new IMSGUID(dataDto.getIdentitySourceId()));
                p.setIdentitySourceKey(dataDto.getIdentitySourceKey());
                
                p.setExpirationDate(dataDto.getExpirationDate());
                p.setFailEmergencyDate(dataDto.getFailEmergencyDate());
                p.setFailEmergencyCount(dataDto.getFailEmergencyCount());
                p.setFailPasswordDate(dataDto.getFailPasswordDate());
                p.setFailPasswordCount(dataDto.getFailPasswordCount());
                p.setLastLogin(dataDto.getLastLogin());
                p.setChangePasswordDate(dataDto.getChangePasswordDate());
                p.setExpireLockoutDate(dataDto.getExpireLockoutDate());
                p.setExpireEmergencyLockoutDate(dataDto.getExpireEmergencyLockoutDate());
                p.setDescription(dataDto.getDescription());
                p.setAuthenticators(dataDto.getAuthenticators());
                p.setAdministrator(dataDto.isAdministrator());
                p.setExuid(dataDto.getExuid());
                
                // The stored answer string is parsed into a map by the helper; this dereferences
                // securityQuestionsHelper unconditionally.
                p.setSecurityQuestionsAnswers(securityQuestionsHelper.securityQuestionsStringToMap(dataDto.getSecurityQuestionsAnswerString()));
                p.setSecurityQuestionsRequiredAuthn(dataDto.getSecurityQuestionsRequiredAuthn());
                p.setSecurityQuestionsLocaleLanguage(dataDto.getSecurityQuestionsLocaleLanguage());
                p.setSecurityQuestionsLocaleCountry(dataDto.getSecurityQuestionsLocaleCountry());
                p.setSecurityQuestionsLocaleVariant(dataDto.getSecurityQuestionsLocaleVariant());
                
                AuthenticatorBitSet authenticators = dataDto.getAuthenticators();
                // Password authentication counts as disabled when the identity source's default
                // authenticator has no bit set in the principal's bitset. For example, with bits
                // {0, 2} set and a default authenticator at index 1, isSet returns false, so the
                // flag becomes true.
                if (idsrcEntOpt != null && authenticators != null) {
                    Authenticator authenticator =
                        authnAdmin.trustedGetDefaultAuthenticator(idsrcEntOpt);
                    if (authenticator != null) {
                        p.setPasswordAuthenticationDisabled(
                            ! authenticators.isSet(authenticator.getIndex())
                        );
                    }
                }
                
                // Data-side attributes are unmapped here with idsrcAttrMapOpt but are held back,
                // so they can be merged with the access-side attributes further down.
                if (idsrcAttrMapOpt != null) {
                    tagAttrs = dataDto.getExtendedAttributes();
                    externalAttrs = unmapAttributeNames(tagAttrs, idsrcAttrMapOpt);
                }
            }
            if (accessDto != null) {
                p.setFirstName(accessDto.getFirstName());
                p.setLastName(accessDto.getLastName());
                p.setMiddleName(accessDto.getMiddleName());
                p.setUserID(accessDto.getUserID());
                p.setEmail(accessDto.getEmail());
                p.setPassword(accessDto.getPassword());
                p.setCertDN(accessDto.getCertDN());
                // For native identity source
                if (idsrcEntOpt != null && idsrcEntOpt.isNativeEnable()) {
                    p.setEnabled(accessDto.isNativeEnabled());
                }
                
                if (idsrcEntOpt != null) {
                    // Access-side attributes are unmapped with idsrcEntOpt, then merged with the
                    // data-side ones when those exist; on this branch setAttributes is reached
                    // only when idsrcEntOpt is given.
                    tagAttrs = accessDto.getExtendedAttributes();
                    Attribute[] attrs = unmapAttributeNames(tagAttrs, idsrcEntOpt);
                    externalAttrs = (externalAttrs != null)? combineAttributeArrays(attrs, externalAttrs) : attrs;
                    p.setAttributes(externalAttrs);
                    setupExternalAccountStatus(p, idsrcEntOpt, accessDto);
                }
            }
        }
        // Repeats the password-authentication check for both branches; for the in-place branch
        // this is the only place the flag is set, and for a new Principal it recomputes the same
        // value.
        if (dataDto != null) {
            AuthenticatorBitSet authenticators = dataDto.getAuthenticators();
            if (idsrcEntOpt != null && authenticators != null) {
                Authenticator authenticator =
                    authnAdmin.trustedGetDefaultAuthenticator(idsrcEntOpt);
                if (authenticator != null) {
                    p.setPasswordAuthenticationDisabled(
                        ! authenticators.isSet(authenticator.getIndex())
                    );
                }
            }
        }
        return p;
    }
    
    /**
     * Builds a bitset holding the index of every authenticator whose type is 1. For example,
     * authenticators at index 0 (type 1), 3 (type 2) and 5 (type 1) give a mask with bits 0 and 5
     * set.
     */
    private AuthenticatorBitSet getNativeAuthenticatorMask() {
        // The list is raw, so each element is cast to Authenticator inside the loop.
        List authenticatorList = authnAdmin.trustedGetAuthenticators();
        AuthenticatorBitSet mask = new AuthenticatorBitSet();
        int authCount = authenticatorList.size();
        for (int i=0; i<authCount; i++) {
            Authenticator a = (Authenticator) authenticatorList.get(i);
            // type 1 marks a native authenticator
            if (a.getType() == 1) {
                mask.set(a.getIndex());
            }
        }
        return mask;
    }

    private PrincipalDataAccessDTO convertToDataAccessDTO(Principal pe) throws InvalidArgumentException {
        // Delegates the whole mapping to the DTO factory; any InvalidArgumentException it raises
        // passes through unchanged.
        return dtoFactory.convertToPrincipalDataAccessDTO(pe);
    }

    /**
     * {@inheritDoc}
     */
    public Principal[] search(GUID owner_guid, Filter searchFilter, int maxRows, String[] attrNames) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // The caller's GUID is passed in the identity-source position, while the owner position
        // gets the top-level domain derived from it, with invisible domains shown and no override
        // filter.
        GUID topdomain = getTopLevelSecurityDomain(owner_guid);
        return search(topdomain, true, owner_guid, searchFilter, Filter.empty(), false, maxRows, attrNames, null);
    }

    public Principal[] searchPaged(String searchContextId, GUID owner_guid, Filter searchFilter, int maxRows, String[] attrNames) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
        // Stays empty when the context reports no more rows, so a finished paged search returns an
        // empty array without querying.
        Principal[] returnedPrincipals = new Principal[0];
        // If not starting new iterative search, do some error checking
        SearchContext sc = initializeSearchContext(searchContextId);
        if (sc.isHasMore()) {
            GUID topdomain = getTopLevelSecurityDomain(owner_guid);
            // The context is passed into the search so the search can continue from the previous
            // page, and it is then stored back through updateSearchContext.
            returnedPrincipals = search(topdomain, true, owner_guid, searchFilter, Filter.empty(), false, maxRows, attrNames, sc);
            updateSearchContext(sc);
        }
        return returnedPrincipals;
    }

    public Principal[] searchRegistered(GUID owner_guid, Filter searchFilter, Filter override, int maxRows, String[] attrNames) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        GUID topdomain = getTopLevelSecurityDomain(owner_guid);
        // Restricts the search to registered principals by AND-ing the caller's override with
        // REGISTRATION_FLAG equal to true.
        return search(topdomain, true, owner_guid, searchFilter, Filter.and(override, Filter.equal("REGISTRATION_FLAG", true)), false, maxRows, attrNames, null);
    }

    public Principal[] searchRegisteredPaged(String searchContextId, GUID owner_guid, Filter searchFilter, Filter override, int maxRows, String[] attrNames) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
        Principal[] returnedPrincipals = new Principal[0];
        // If not starting new iterative search, do some error checking
        SearchContext sc = initializeSearchContext(searchContextId);
        if (sc.isHasMore()) {
            GUID topdomain = getTopLevelSecurityDomain(owner_guid);
            returnedPrincipals = search(topdomain, true, owner_guid, searchFilter, Filter.and(override, Filter.equal("REGISTRATION_FLAG", true)), false, maxRows, attrNames, sc);
            updateSearchContext(sc);
        }
        return returnedPrincipals;
    }

    /**
     * Section Contents:<br>
     * 1. Get list of group principals from group search context<br>
     * 2. Loop through each group principal and search for filtered principals given searchFilter<br>
     * 3. If we're at the end of the group principal search context, don't request more<br>
     */
    public Principal[] searchMemberPrincipalsPaged(String searchContextId, 
            GUID owner_guid, 
            boolean showInvisibleDomains,
            GUID idSourceId, 
            GUID groupGuid, 
            Filter searchFilter, 
            Filter override, 
            int maxRows, 
            String[] attrNames) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
        // The identity source is resolved first, because whether it is LDAP decides how each
        // member GUID is matched below.
        IdentitySource idSource = idsrcAdmin.trustedLookup(idSourceId);
        // If not starting new iterative search, do some error checking
        SearchContext sc = initializeSearchContext(searchContextId);
        // Step 1
        Iterator position = null;
        // A non-null iterator means an earlier page already listed the group's members, so
        // iteration resumes where it stopped.
        if (sc != null) position = sc.getMembersOfGroup();
        if (position == null) {
            GUID[] principalGuids = groupAdministration.getPrincipalGUIDs(groupGuid);
            // An empty group returns at once, before any iterator is stored on the context.
            if (principalGuids.length==0) {
                return new Principal[0];
            }
            List principalList = Arrays.asList(principalGuids);
            position = principalList.iterator();
            // The iterator is kept on the search context, which carries the member position from
            // one page call to the next.
            sc.setMembersOfGroup(position);
        }
        
        // Step 2
        LinkedList returnedPrincipals = new LinkedList();
        Principal[] principals = null;
        // Stops once maxRows principals have been collected or the members run out; each member is
        // searched with a row limit of 1.
        while(position.hasNext() && returnedPrincipals.size() < maxRows){
            GUID g = (GUID)position.next();
            principals = null;
            if (traceLog.isEnabled(Level.VERBOSE)) { traceLog.log(Level.VERBOSE, "Found group : " + g.getId()+" in group: "+groupGuid); }
            try {
                if (idSource.isLDAP()) {
                    // With an empty override, an LDAP member GUID is matched as a DN; otherwise it
                    // is first resolved to an IMS GUID and matched by ID among registered
                    // principals, and a member that does not resolve is skipped.
                    if ( override.checkEmpty() ) {
                        Filter convertedFilter = Filter.and( searchFilter, Filter.equal("DN", g.getId()));
                        principals = search( owner_guid, showInvisibleDomains, idSourceId, convertedFilter, 1, attrNames );
                    }
                    else {
                        GUID id = getIMSGUID( idSourceId, g );
                        if ( id != null ) {
                            principals = searchRegistered( owner_guid, showInvisibleDomains, idSourceId, searchFilter, Filter.and( override, Filter.equal("ID", id.getId())), 1, attrNames );
                        }
                    }
                }
                else {
                    // For a non-LDAP source, the member GUID is itself the principal ID.
                    principals = searchRegistered( owner_guid, showInvisibleDomains, idSourceId, searchFilter, Filter.and( override, Filter.equal("ID", g.getId())), 1, attrNames );
                }
                // A member can yield null here, for example when no IMS GUID was found, so nothing
                // is added for it.
                if(principals != null) {
                    for(int i = 0; i < principals.length; i++) {
                        returnedPrincipals.add(principals[i]);
                    }
                }
            }catch(DataNotFoundException dnfe) {
                // continue searching
            }catch(InsufficientPrivilegeException ipe){
            }
        }
        // Step 3
        // Set the iterator on the search context.
        updateSearchContext(sc);
        // The members consumed so far stay consumed in the stored iterator, so the next page call
        // starts with the next unvisited member.
        return (Principal[]) returnedPrincipals.toArray(new Principal[returnedPrincipals.size()]);
    }

    /**
     * @return Principal[]
     */
    public Principal[] searchRegistered(GUID ownerId, Filter filter, Filter override, GUID[] id, int maxRows, String[] attrNames
    ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // Resolves the top-level domain for the given GUID and passes that GUID on as the identity
        // source, the same way the other top-domain wrappers do.
        GUID topdomain = getTopLevelSecurityDomain(ownerId);
        return searchRegistered(topdomain, true, ownerId, filter, override, id, maxRows, attrNames);
    }

    /**
     * {@inheritDoc}
     */
    public Principal[] searchUnregistered(GUID owner_guid, Filter searchFilter, int maxRows, String[] attrNames
        ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        GUID topdomain = getTopLevelSecurityDomain(owner_guid);
        // The true flag in sixth position is what separates this from the plain search.
        return search(topdomain, true, owner_guid, searchFilter, Filter.empty(), true, maxRows, attrNames, null);
    }

    public Principal[] searchUnregisteredPaged(String searchContextId, GUID owner_guid, Filter searchFilter, int maxRows, String[] attrNames
        ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
        Principal[] returnedPrincipals = new Principal[0];
        // If not starting new iterative search, do some error checking
        SearchContext sc = initializeSearchContext(searchContextId);
        if (sc.isHasMore()) {
            GUID topdomain = getTopLevelSecurityDomain(owner_guid);
            returnedPrincipals = search(topdomain, true, owner_guid, searchFilter, Filter.empty(), true, maxRows, attrNames, sc);
            updateSearchContext(sc);
        }
        return returnedPrincipals;
    }

    /**
     * {@inheritDoc}
     */
    public Principal[] search(GUID owner_guid, boolean showInvisibleDomains, GUID idSourceId, Filter searchFilter, int maxRows, String[] attrNames
        ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // Searches the given identity source directly, with no top-level domain lookup, no
        // override filter and no paging context.
        return search(owner_guid, showInvisibleDomains, idSourceId, searchFilter, Filter.empty(), false, maxRows, attrNames, null);
    }

    public Principal[] searchPaged(String searchContextId, GUID owner_guid, boolean showInvisibleDomains, GUID idSourceId, Filter searchFilter, int maxRows, String[] attrNames
        ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
        Principal[] returnedPrincipals = new Principal[0];
        // If not starting new iterative search, do some error checking
        SearchContext sc = initializeSearchContext(searchContextId);
        if (sc.isHasMore()) {
            // Unlike the top-domain paged variants, the owner and identity source are used exactly
            // as given.
            returnedPrincipals = search(owner_guid, showInvisibleDomains, idSourceId, searchFilter, Filter.empty(), false, maxRows, attrNames, sc);
            updateSearchContext(sc);
        }
        return returnedPrincipals;
    }

    public Principal[] searchRegistered(GUID ownerGuid, boolean showInvisibleDomains, GUID idSourceId, Filter searchFilter, Filter userDomain, int maxRows, String[] attrNames
    ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // The caller's userDomain filter is AND-ed with the registration restriction, so only
        // registered principals can match.
        return search(ownerGuid, showInvisibleDomains, idSourceId, searchFilter, 
            Filter.and(userDomain, Filter.equal("REGISTRATION_FLAG", true)), 
            false, 
            maxRows, 
            attrNames, 
            null
        );
    }

    public Principal[] searchRegisteredPaged(String searchContextId, GUID ownerGuid, boolean showInvisibleDomains, GUID idSourceId, Filter searchFilter, Filter userDomain, int maxRows, String[] attrNames
    ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
        Principal[] returnedPrincipals = new Principal[0];
        // If not starting new iterative search, do some error checking
        SearchContext sc = initializeSearchContext(searchContextId);
        if (sc.isHasMore()) {
            // Same registration restriction as the unpaged variant, with the context passed in so
            // the search can resume.
            returnedPrincipals = search(ownerGuid, showInvisibleDomains, idSourceId, searchFilter, 
                Filter.and(userDomain, Filter.equal("REGISTRATION_FLAG", true)), 
                false, 
                maxRows, 
                attrNames, 
                sc
            );
            updateSearchContext(sc);
        }
        return returnedPrincipals;
    }

    /**
     * @return Principal[]
     */
    public Principal[] searchRegistered(
        GUID owner_guid, boolean showInvisibleDomains,
        GUID idSourceId,
        Filter searchFilter,
        Filter override,
        GUID[] p_id_array,
        int maxRows,
        String[] attrNames
        ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        
        // Both filters are required, even though the message only mentions the search filter.
        if (searchFilter == null || override == null) {
            throw new InvalidArgumentException(
                "Search filter cannot be null.",
                "SEARCH_FILTER_REQUIRED"
            );
        }
        
        // Accumulates the results of every batch, so the total can exceed maxRows, which is
        // applied per batch; for example, three batches with maxRows 10 can return 30 principals.
        List principals = new ArrayList(); 
        // ids are searched in batches of 47 OR-ed terms
        int batchSize = 47, i = 0;
        while (i < p_id_array.length) {
            Filter idFilter = Filter.empty();
            
            // The inner bound also stops at the array end, so the last batch may be shorter than
            // 47.
            for (int j = i; j < i+batchSize && j < p_id_array.length; j++) {
                idFilter = Filter.or(idFilter, Filter.equal("ID", p_id_array[j]));
            }
            // Each batch's ID disjunction is AND-ed with the caller's override, so the override
            // applies to every batch.
            Filter dynamicFilter = Filter.and(override, idFilter);
            
            Principal[] tempArr = null;
            // With no identity source, the overload without an identity-source argument is used;
            // otherwise the general overload is called without a paging context.
            if (idSourceId == null) {
                Filter finalFilter = Filter.and(dynamicFilter,
                                                Filter.equal(
                                                    "REGISTRATION_FLAG",
                                                    1
                                                )
                                               );
                tempArr = search(
                    owner_guid, showInvisibleDomains, searchFilter, finalFilter, 
                    false, maxRows, attrNames
                );
            } else {
                Filter finalFilter = Filter.and(dynamicFilter,
                                                Filter.equal(
                                                    "REGISTRATION_FLAG", 
                                                    1
                                                )
                                               );
                tempArr = search(owner_guid, showInvisibleDomains, idSourceId,
                                 searchFilter,
                                 finalFilter,
                                 false, maxRows, attrNames,
                                 null
                                 );
            }
            principals.addAll(Arrays.asList(tempArr));
            // Advancing by the batch size keeps the batches non-overlapping.
            i = i+batchSize;
        }
        
        return (Principal[]) principals.toArray(new Principal[principals.size()]);
    }

    /**
     * {@inheritDoc}
     */
    public Principal[] searchUnregistered(
        GUID owner_guid, boolean showInvisibleDomains,
        GUID idSourceId,
        Filter searchFilter,
        int maxRows,
        String[] attrNames
        ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // Same as the plain search of this identity source, except that the sixth argument is
        // true, which selects unregistered principals.
        return search(owner_guid, showInvisibleDomains, idSourceId,
                      searchFilter, Filter.empty(), true, maxRows, attrNames, null);
    }

    public Principal[] searchUnregisteredPaged(
        String searchContextId,
        GUID owner_guid, boolean showInvisibleDomains,
        GUID idSourceId,
        Filter searchFilter,
        int maxRows,
        String[] attrNames
        ) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
        Principal[] returnedPrincipals = new Principal[0];
        // If not starting new iterative search, do some error checking
        SearchContext sc = initializeSearchContext(searchContextId);
        // Does nothing once the context reports no more rows, returning the empty array set above.
        if (sc.isHasMore()) {
            returnedPrincipals = search(owner_guid, showInvisibleDomains, idSourceId,
                                        searchFilter, Filter.empty(), true, maxRows,
                                        attrNames, sc);
            updateSearchContext(sc);
        }
        return returnedPrincipals;
    }

    /**
     * {@inheritDoc}
     */
    public void endPagedSearch(String searchContextId) throws InsufficientPrivilegeException, InvalidArgumentException, InvalidSessionException {
        // A null or all-whitespace id is rejected before the session is checked.
        if (searchContextId == null || searchContextId.trim().equals("")) {
            throw new InvalidArgumentException("The search context id is not valid", "INVALID_SEARCH_CONTEXT_ID");
        }
        else {
            // When the session has no search context, the call silently does nothing.
            SearchContext sc = getExistingSearchContext();
            if (sc != null) { // Only do something if search context exists in the Session
                // Only a matching id clears the context; the cleanup runs first, and then the
                // context is removed by storing null.
                if (searchContextId.equals(sc.getSearchContextId())) {
                    sc.cleanup();
                    updateSearchContext(null);
                }
                else {
                    // A mismatched id leaves the active context untouched and fails instead.
                    throw new InvalidArgumentException("The specified search context id does not correspond to an active search context in the session.", 
                                                       "NON_EXISTING_SEARCH_CONTEXT_ID");
                }
            }
        }
    }
}
