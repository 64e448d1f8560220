package com.rsa.ims.admin.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainRelation;
import com.rsa.ims.admin.dal.SecurityDomainAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This is the implementation of the SecurityDomainAdministration interface.
 *
 * @remarks It follows the access control policy for all of its
 *          administrative operations.
 */
public class SecurityDomainAdministrationImpl implements SecurityDomainAdministration
{
    private AuditLog auditLog = AuditLogFactory.getLog(SecurityDomainAdministrationImpl.class);

    /** The interface for the security domain database access. */
    private SecurityDomainAccess securityDomainDAO = null;

    /** The authorization component */
    private Authorization authorization = null;

    /** The data validator. */
    private CoreValidator validator = null;

    /** The principal administration component */
    private PrincipalAdministration principalAdmin = null;

    /** The identity source administration component */
    private IdentitySourceAdministration identitySrcAdmin = null;

    /** The publisher. */
    private Publisher publisher = null;

    /** The cache manager for security domain */
    private IMSCacheManager securityDomainCache = null;

    /** The cache manager for identity source */
    private IMSCacheManager identitySourceCache = null;

    /**
     * The cache manager for role assignments. Flushed whenever security
     * domains change.
     **/
    private IMSCacheManager adminRoleCache = null;

    /** The invalid data. */
    private static final String INVALID_DATA = "Invalid data";

    /** The key prefix used for cache entries of domain identity source. */
    private static final String DOMAIN_IDENTSRC_KEYPREFIX = "DomainIdentSrcRelations:";


    /**
     * The setter for the SecurityDomainAccess object. This is a spring
     * 'property'.
     */
    public void setSecurityDomainAccess(SecurityDomainAccess securityDomainDAO) {
        this.securityDomainDAO = securityDomainDAO;
    }


    /**
     * The getter for the SecurityDomainAccess object.
     */
    protected SecurityDomainAccess getSecurityDomainAccess() {
        return this.securityDomainDAO;
    }


    private String getPrincipalName() {
		RSAPrincipal userPrincipal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
		if(null != userPrincipal){
			return(userPrincipal.getName());
		}
		else{
			return(null);
		}
    }

    /**
     * Adds a sub-domain.
     *
     * @remarks Any user with appropriate authorization on the parent domain
     *          can create sub-domains.
     * @throws DataNotFoundException
     */
    @Override
    public GUID add(GUID parentId, SecurityDomain domain) throws InsufficientPrivilegeException, InvalidArgumentException,
    DuplicateDataException, UnexpectedDataStoreException, AuditLogFailureException, DataNotFoundException {

        GUID securityDomainGuid;
        String[] parentNames;
        String principalName = getPrincipalName();

        // Ensure that the parent guid specified in the domain object
        // and the given parentID are consistent
        domain.setParentId(parentId);

        //Perform initial validations
        validateSubDomainArgs(domain);

        // the caller must be authorized on the parent domain
        SecurityDomain parent = trustedLookup(parentId);
        authCheck("CREATE", AdminActionKey.CREATE_SECURITY_DOMAIN, parent);

        // add the object
        try{
            domain.setUpdatedBy(principalName);
            domain.setRowVersion(1L);

            // Set the root id
            domain.setTopLevelId(securityDomainDAO.getSecurityDomainRootId(parentId));

            // Get the list of parent names for making audit entry
            parentNames = getParentNames(parentId);
        }catch (com.rsa.common.DataNotFoundException e) {
            throw new InvalidArgumentException("Invalid parent specified", "SECURITY_DOMAIN_INVALID_PARENT", null);
        }
        securityDomainGuid = this.securityDomainDAO.add(parentId, domain);
        // Role assignments may depend on the domain tree, so every cached role entry is dropped
        // after any structural change.
        this.adminRoleCache.flushAll();

        this.publishEvent(securityDomainGuid, (byte) 10, "SecurityDomain",  SystemActionKey.CREATE_SECURITY_DOMAIN);

        // Form the path name for the audit record
        String  path = parentNames[0];

        for ( int i = 1; i < parentNames.length; i++ ) {
            path = path.concat(".").concat(parentNames[i]);
        }
        path = path.concat(".").concat(domain.getName());

        // audit the action
        logAudit(AdminActionKey.CREATE_SECURITY_DOMAIN, domain, path);

        return securityDomainGuid;
    }


    /**
     * Adds a top-level domain.
     *
     * @remarks Only an authorized user can create a top-level domain.
     */
    @Override
    public GUID addTopLevelDomain(SecurityDomain domain, Collection<GUID> identitySrcGuids)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException,
    InsufficientPrivilegeException  {

        GUID guid;
        String principalName = getPrincipalName();

        // Cross-validate the arguments
        validateTopLevelDomainArgs(domain, identitySrcGuids, AdminActionKey.CREATE_REALM);

        // Check if the caller is authorized
        authCheck("CREATE", AdminActionKey.CREATE_REALM, domain);

        domain.setUpdatedBy(principalName);

        // Store the top level domain into the database, without identity sources
        guid = securityDomainDAO.add(null, domain);

        // Link the identity sources to the domain
        GUID[] guidsArray = (GUID[]) identitySrcGuids.toArray(new GUID[identitySrcGuids.size()]);
        this.securityDomainDAO.linkIdentitySources(guid, guidsArray);

        // Flush identitySrcGuids cache
        this.flushIdentSrcCache(guidsArray);

        // Send JMS message so that other nodes refresh their caches
        this.publishEvent(guid, (byte) 10, "RealmDomain", SystemActionKey.CREATE_REALM);

        // Audit the add operation
        logAudit(AdminActionKey.CREATE_REALM, domain, domain.getName());

        return guid;
    }


    /**
     * Deletes a sub-domain.
     */
    @Override
    public void delete(GUID domainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
    UnexpectedDataStoreException, ObjectInUseException {

        // Am I allowed to do this?
        this.checkNullDomainGuid(domainGuid);
        SecurityDomain domain = trustedLookup(domainGuid);
        // Top-level domains must go through deleteTopLevelSecurityDomain, which also handles
        // identity source links and the session realm check.
        if (domain.isTopLevel()) {
            Object[] args = new Object[] {domain.getName()};
            throw new InvalidArgumentException("Invalid cmd for a toplevel domain",
                    "SECURITY_DOMAIN_SUBDOMAIN_LEVEL_REQ", args);
        }
        authCheck("DELETE", AdminActionKey.DELETE_SECURITY_DOMAIN, domain);

        trustedDelete(domainGuid);
    }


    /**
     * A convenience method to delete a domain and other associated objects
     * without going through authZ checks. It is up to the caller to do an
     * approprate authZ checks.
     */
    public void trustedDelete(GUID domainGuid) throws DataNotFoundException, ObjectInUseException,
    UnexpectedDataStoreException, InvalidArgumentException {

        // Makes no authorization check of its own. The caller must already have done authCheck or
        // deleteAuthCheck.
        String[] parentNames;

        // Get the list of parent names for making audit entry
        parentNames = getParentNames(domainGuid);

        // Form the path name for the audit record
        String  path = parentNames[0];

        for ( int i = 1; i < parentNames.length; i++ ) {
            path = path.concat(".").concat(parentNames[i]);
        }

        // The audit entry is written before the delete because the domain and its path cannot be
        // read once the rows are gone. If auditing fails, nothing is deleted.
        logAudit(AdminActionKey.DELETE_SECURITY_DOMAIN, trustedLookup(domainGuid), path);

        // Well, delete the domain (and others beneath it) now.
        Collection deletedDomains = this.securityDomainDAO.delete(domainGuid);

        // Now remove this from the cache and broadcast
        Iterator iter = deletedDomains.iterator();
        while (iter.hasNext()) {
            GUID guid = (GUID)iter.next();
            this.securityDomainCache.flushEntry(guid.getId());
            this.publishEvent(guid, (byte) 11, "SecurityDomain",  SystemActionKey.DELETE_SECURITY_DOMAIN);

        }

        // Flush adminRole cache due to the deletion
        this.adminRoleCache.flushAll();
    }


    /**
     * Throws an exception if the caller tries to delete a realm he is logged
     * into. Throws an exception if the session domain is not found.
     * @param domainGuid
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public void validateSessionDomainAttribute(final GUID domainGuid) throws InvalidArgumentException, DataNotFoundException {
        RealmPrincipal realmPrincipal =
            (RealmPrincipal) SecurityContext.getCallerPrincipal(RealmPrincipal.class);

        // if no realmPrincipal is found, there is no domain restriction to check.
        if(realmPrincipal == null)
            return;

        GUID realmPrincipalGuid = realmPrincipal.getGuid();
        try {
            // Fails if the realm recorded in the caller's session no longer exists, which blocks
            // the delete.
            trustedLookup(realmPrincipalGuid);
        }catch (DataNotFoundException e) {
            // A delete must not be allowed if the session domain is invalid.
            Object[] args = new Object[] {realmPrincipalGuid};
            throw new DataNotFoundException("Security domain specified in session does not exist.",
                                            "SECURITY_DOMAIN_SESSION_DOMAIN_NOT_FOUND", args);
        }

        if (realmPrincipalGuid.equals(domainGuid)) {
            Object[] args = new Object[] {realmPrincipalGuid};
            throw new InvalidArgumentException("Cannot delete realm you are logged into.",
                                               "SECURITY_DOMAIN_CANNOT_DELETE_WHILE_LOGGED_INTO_DOMAIN", args);
        }
    }

    /**
     * Deletes a top-level domain.
     *
     * @remarks Not only the top-level domain but all of its sub-domains are
     *          deleted. Only an authorized administrator is allowed to make
     *          this request.
     */
    @Override
    public void deleteTopLevelSecurityDomain(GUID domainGuid) throws InsufficientPrivilegeException,
    DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException, ObjectInUseException {

        Collection identitySources;
        Collection deletedDomainGuids;
        Iterator iter;

        // This deletes the top-level domain and all the domains under it.
        this.checkNullDomainGuid(domainGuid);

        SecurityDomain domain = trustedLookup(domainGuid);

        // Must run before the delete so that an administrator cannot remove the realm of their own
        // session.
        validateSessionDomainAttribute(domainGuid);

        if(!domain.isTopLevel()){
            Object[] args = new Object[] {domain.getKey().getTypedGuid(), domain.getName()};
            throw new InvalidArgumentException("Invalid cmd for sublevel domain", "TOPLEVEL_SECURITY_DOMAIN_REQ", args);
        }

        // Check for authorization.
        authCheck("DELETE", AdminActionKey.DELETE_REALM, domain);

        // Save the List of identity sources that were linked to this domain - because we delete the
        // link record as well
        identitySources = securityDomainDAO.getIdentitySources(domainGuid);

        // Now delete the top level domain.
        deletedDomainGuids = this.securityDomainDAO.deleteTopLevelSecurityDomain(domainGuid);

        // Flush adminRole cache due to the deletion
        this.adminRoleCache.flushAll();

        // Audit the delete top level domain event.
        logAudit(AdminActionKey.DELETE_REALM, domain, domain.getName());

        // Identity Sources cache need flushing as list of domains now linked to an identity source may have changed
        this.flushIdentSrcCache((GUID[])identitySources.toArray(new GUID[identitySources.size()]));

        // Flush the cache entry for topLevel domain
        this.flushTopLevelDomainCache(domainGuid);

        // Send JMS message so other nodes refresh their caches
        this.publishEvent(domainGuid, (byte) 11, "RealmDomain",  SystemActionKey.DELETE_REALM);

        // Now remove all the deleted domains from the cache.
        iter = deletedDomainGuids.iterator();
        while (iter.hasNext()) {
            GUID guid = (GUID)iter.next();
            this.securityDomainCache.flushEntry(guid.getId());

            // Send JMS message so other nodes refresh their caches
            this.publishEvent(guid, (byte) 11, "SecurityDomain",  SystemActionKey.DELETE_SECURITY_DOMAIN);
        }
    }


    /**
     * Updates domain name and description.
     *
     * @remarks Authorized users can update it.
     */
    @Override
    public void update(SecurityDomain domain) throws InsufficientPrivilegeException, ConcurrentUpdateException,
    DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException, DuplicateDataException {

        this.checkNullDomainGuid(domain.getKey());

        // Related domains are read before the update so their cached entries, which may embed this
        // domain's data such as parent names, can be flushed afterwards.
        Collection relations = this.securityDomainDAO.getRelations(domain.getKey());

        // Flush the current entry; the related domains are flushed after the update
        String id = domain.getKey().getId();

        // Flushed before validation and authorization, so a rejected update still empties this
        // entry and the next read reloads it.
        this.securityDomainCache.flushEntry(id);

        domain.setUpdatedBy(this.getPrincipalName());

        // Cross-validate the domain object.
        this.validateSubDomainArgs(domain);

        // get the list of parent names for making audit entry
        String[] parentNames = getParentNames(domain.getKey());

        // form the path name for the audit record
        String  path = parentNames[0];
        for ( int i = 1; i < parentNames.length; i++ ) {
            path = path.concat(".").concat(parentNames[i]);
        }

        this.authCheck("UPDATE", AdminActionKey.UPDATE_SECURITY_DOMAIN, domain);

        // The row version travels in the domain object, so a stale object is expected to fail here
        // with ConcurrentUpdateException.
        securityDomainDAO.update(domain);

        // let's flush all relevant entries from the cache
        Iterator iter = relations.iterator();
        while(iter.hasNext()){
            GUID relatedDomain = (GUID) iter.next();
            this.securityDomainCache.flushEntry(relatedDomain.getId());
        }

        // audit the action
        logAudit(AdminActionKey.UPDATE_SECURITY_DOMAIN, domain, path);

        // Flush adminRole cache in case it has realm/domain/subdomain
        // related information
        this.adminRoleCache.flushAll();

        // Send JMS message so other nodes refresh their caches
        this.publishEvent(domain.getKey(), (byte) 12, domain.isTopLevel() ? "RealmDomain" : "SecurityDomain",
                domain.isTopLevel()? SystemActionKey.UPDATE_REALM:SystemActionKey.UPDATE_SECURITY_DOMAIN);
    }


    /**
     * Updates the domain name, description, and identities sources for a
     * top-level domain.
     *
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     */
    @Override
    public void updateTopLevelSecurityDomain(SecurityDomain domain, GUID[] guidsToRemove, GUID[] guidsToAdd)
    throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException,
    InvalidArgumentException, ConcurrentUpdateException, UnexpectedDataStoreException {

        GUID domainGuid = domain.getKey();
        this.checkNullDomainGuid(domainGuid);

        // Get what's actually linked against the domain currently
        HashSet guidHash = new HashSet(this.trustedGetIdentitySources(domainGuid));

        //  flush the entry from the cache first
        this.flushTopLevelDomainCache(domain.getKey());

        String principalName = getPrincipalName();

        if (null != guidsToRemove) {
            guidHash.removeAll(Arrays.asList(guidsToRemove));
        }

        if (null != guidsToAdd) {
            guidHash.addAll(Arrays.asList(guidsToAdd));
        }

        // Final list of Guids and related admin action
        Collection finalGuids = guidHash;

        // cross-validate the arguments
        validateTopLevelDomainArgs(domain, finalGuids, AdminActionKey.UPDATE_REALM);

        // are authorized to do this?
        authCheck("UPDATE", AdminActionKey.UPDATE_REALM, domain);

        domain.setUpdatedBy(principalName);

        this.securityDomainDAO.update(domain);

        // remove the associations that are no longer needed
        this.securityDomainDAO.unlinkIdentitySources(domain.getKey(), guidsToRemove);

        // audit the action
        logAudit(AdminActionKey.UPDATE_REALM, domain, domain.getName());

        //  flush the identity source cache
        this.flushIdentSrcCache(guidsToRemove);

        //  flush the identity source cache
        this.flushIdentSrcCache(guidsToAdd);

        // add new associations
        this.securityDomainDAO.linkIdentitySources(domain.getKey(), guidsToAdd);

        // flush the entry from the cache
        this.flushTopLevelDomainCache(domain.getKey());

        // Send JMS message so other nodes refresh their caches
        this.publishEvent(domain.getKey(), (byte) 12, "RealmDomain",  SystemActionKey.UPDATE_REALM);


    }

    /**
     * Validates a list of identity source guids to verify the internal
     * identity source is not among those to be unlinked.
     * 
     * @param identitySourceGuids List of identity source guids.
     * 
     * @throws InvalidArgumentException if the internal identity source is among the passed guids.
     */
    @Override
    public void validateIdentitySourceUnlink (final GUID[] identitySourceGuids) throws InvalidArgumentException
    {
    	if( identitySourceGuids == null || identitySourceGuids.length <= 0)
    		return;
    	
    	// Compared with equals on each element. A null internal guid would only match a null array
    	// element.
    	if(Arrays.asList(identitySourceGuids).contains(identitySrcAdmin.getInternalIdentitySourceGuid())){
    		throw new InvalidArgumentException("Attempting to unlink internal identity source from the realm. This operation is not allowed", 
    				                           "INTERNAL_IDENTITY_SOURCE_CANNOT_BE_UNLINKED_FROM_REALM");
    	}
    }

    /**
     * Validates the passed domain argument, only if it is for a top-level
     * domain.
     *
     * @param domain
     *            The domain arg.
     * @throws InvalidArgumentException
     *             Thrown if the domain is null, or it is a sub-level domain.
     */
    @Override
    public void validateTopLevelDomainArgs(SecurityDomain domain) throws InvalidArgumentException {
        // A null domain gets null message arguments because there is no key or name to report.
        if (null == domain || !domain.isTopLevel()) {
            Object[] args = (null == domain) ? null : new Object[] {domain.getKey(), domain.getName()};
            throw new InvalidArgumentException(INVALID_DATA, "TOPLEVEL_SECURITY_DOMAIN_REQ", args);
        }

        // domain must have a null parentid.
        if (domain.getParentId() != null) {
            throw new InvalidArgumentException("ParentId must be empty for a toplevel domain.",
                                               "SECURITY_DOMAIN_PARENT_MUSTBE_EMPTY", (Object[])null);
        }

        // do the automatic validation
        this.validator.validate(domain);
    }


    /**
     * Validates the context arguments for top-level domain CRUD operations.
     *
     * @remarks Checks for authorization, since authorization is based on the
     *          passed arguments.
     * @param domain
     *            The domain arg.
     * @param identitySrcGuids
     *            The identitysrc guids arg.
     * @param action
     *            The administration action to be applied.
     * @throws InvalidArgumentException
     *             Thrown if identitysrc guids arg is empty, or some
     *             individual identitysrc guid arg is null.
     * @throws UnexpectedDataStoreException
     * @throws InsufficientPrivilegeException
     *             if the user is not administrator.
     */
    @Override
    public void validateTopLevelDomainArgs(SecurityDomain domain, Collection<GUID> identitySrcGuids, AdminActionKey action)
    throws InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException {
        // are authorized to do this?
        if (!authorization.isAdmin()) {
            logAuthFail(action, domain);
            throw new InsufficientPrivilegeException("Requested action on security domain unauthorized",
                                                     "INSUFFICIENT_PRIVILEGE", (Object[])null);
        }

        // A domain or identity source failure reported below happens only after the administrator
        // check has passed.
        this.validateTopLevelDomainArgs(domain);

        // make sure the identity sources provided are valid
        if(null != identitySrcGuids && !identitySrcGuids.isEmpty()){
            Iterator iter = identitySrcGuids.iterator();
            while(iter.hasNext()){
                GUID identSrcGuid = (GUID)iter.next();
                if(null == identSrcGuid){
                    throw new InvalidArgumentException("Null identity source guid value.", "SECURITY_DOMAIN_INVALID_IDENTSRC",
                                                       (Object[])null);
                }

                IdentitySource identitySrc = null;
                try {
                    identitySrc = identitySrcAdmin.lookup(identSrcGuid);
                }catch (DataNotFoundException e) {
                    throw new InvalidArgumentException("Invalid identity source specified", "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID",
                                                                         (Object[])null);
                }

                // The identity source's runtime source, if any, must also be part of the realm.
                GUID runtimeIdentitySourceRef = identitySrc.getRuntimeSource();
                if(null != runtimeIdentitySourceRef && !identitySrcGuids.contains(runtimeIdentitySourceRef) ){
                    throw new InvalidArgumentException("The identity source's runtime source reference is not a part of the realm.",
                                                       "SECURITY_DOMAIN_RUNTIME_IDENTSRC_REQD", runtimeIdentitySourceRef.getId());

                }

                // A runtime-only source must have at least one referral, and every referral must
                // also be in the set.
                if(identitySrc.isRuntimeOnly()){
                    this.validateRTSourceReferrals(identitySrc.getGuid(), identitySrcGuids);
                }
            }
        }else{
            throw new InvalidArgumentException("Identity source required.", "SECURITY_DOMAIN_IDENTSRC_REQD",
                                               (Object[])null);
        }
    }

    /**
     * This method checks to see if the passed runtime Identity source guid
     * has any referrals and if the guids of the specified referrals are a part of the realm.
     *
     * @throws InvalidArgumentException if the runtime identity source referral check fails.
     *
     */
    private void validateRTSourceReferrals(GUID rtIdentitySourceGuid, Collection<GUID> domainIdentitySrcGuids) throws UnexpectedDataStoreException, InvalidArgumentException{
    	try{
    		GUID[] referrals = this.identitySrcAdmin.getRTIdentitySourceReferrals(rtIdentitySourceGuid);
    		// An empty referral array is an error in its own right, separate from referrals that
    		// are missing from the realm.
    		if( referrals.length == 0)    		
    			throw new InvalidArgumentException("The specified runtime source reference has no referrals.", "SECURITY_DOMAIN_RTIDENTSRC_HAS_NO_REFERRALS", rtIdentitySourceGuid.getId());
    		if(!domainIdentitySrcGuids.containsAll(Arrays.asList(referrals))){
    			throw new InvalidArgumentException("The runtime identity source requires identity sources that are not a part of the realm.",
    					 "SECURITY_DOMAIN_RTIDENTSRC_REQS_IDENTSRCS", new Object []{rtIdentitySourceGuid.getId(), referrals});
    		}
    	}catch(DataNotFoundException e){
            throw new InvalidArgumentException(e);
    	}
    }
    
    /**
     * Validates the passed domain argument, only if it is for a sub-level
     * domain.
     *
     * @param domain
     *            The domain arg.
     * @throws InvalidArgumentException
     *             Thrown if the domain is null, or it is a top-level domain.
     */
    @Override
    public void validateSubDomainArgs(SecurityDomain domain) throws InvalidArgumentException {
        if (null == domain || domain.isTopLevel()) {
            Object[] args = (null == domain) ? null : new Object[] {domain.getKey(), domain.getName()};
            throw new InvalidArgumentException(INVALID_DATA, "SECURITY_DOMAIN_SUBDOMAIN_LEVEL_REQ", args);
        }

        // do the automatic validation
        this.validator.validate(domain);

        // domain must have a non-null parentid.
        if ( domain.getParentId() == null ) {
            throw new InvalidArgumentException("ParentId must be specified for a subdomain.",
                                               "SECURITY_DOMAIN_PARENT_MUSTNOTBE_EMPTY", (Object[])null);
        }

        // parent id cannot be same as the guid
        if ( domain.getParentId().equals(domain.getKey()) ) {
            throw new InvalidArgumentException("Domain cannot be its own parent.",
                                               "SECURITY_DOMAIN_PARENT_CANNOTBE_SELF", (Object[])null);
        }
    }


    /**
     * Checks for null domain guid.
     *
     * @param domainGuid
     *            The domain guid to be checked.
     * @throws InvalidArgumentException
     *             Thrown if domain guid arg is null.
     */
    private void checkNullDomainGuid(GUID domainGuid) throws InvalidArgumentException {
        if (null == domainGuid) {
            throw new InvalidArgumentException("Invalid Domain guid.", "INVALID_GUID");
        }
    }


    /**
     * Gets information about a domain.
     *
     * @remarks The caller must have read access on the domain.
     */
    @Override
    public SecurityDomain lookup(GUID domainGuid) throws InsufficientPrivilegeException, DataNotFoundException,
    UnexpectedDataStoreException, InvalidArgumentException {
        // First, do we have a null domain guid ?
        this.checkNullDomainGuid(domainGuid);
        SecurityDomain domain = this.trustedLookup(domainGuid);

        // Now - authcheck
        if(domain.isTopLevel()){
            this.authCheck("READ", AdminActionKey.READ_REALM, domain);
        }
        else {
            this.authCheck("READ", AdminActionKey.READ_SECURITY_DOMAIN, domain);
        }
        return domain;
    }


    /**
     * Gets information about a domain.
     *
     * @remarks This method does not check authorization (trusted).  This method
     *          attempts to get the value from the cache.
     */
    @Override
    public SecurityDomain trustedLookup(GUID domainGuid) throws DataNotFoundException, UnexpectedDataStoreException {

        return(this.cachedDomainRead(domainGuid));
    }


    /**
     * Searches for domain records using search conditions.
     *
     * @remarks Only the top-level domains are considered.  Limit determines the
     *          number of elements returned after authorization is completed.
     *          Returns an empty array for no matches.
     * @param searchConditions
     *            Filter to search on for records.
     * @param limit
     *            Number of records to be returned.
     */
    @Override
    public SecurityDomain[] searchTopLevel(Filter searchConditions, int limit) throws UnexpectedDataStoreException {
        // first of all, get the matching domains from the data base.
        Collection domainList = this.securityDomainDAO.searchTopLevelSecurityDomain(searchConditions);
        return this.visibleList(domainList, limit);

    }


    /**
     * Searches for domain records using search conditions.
     *
     * @remarks Limit determines the number of elements returned after
     *          authorization is completed.  Returns an empty array for no
     *          matches.
     * @param searchConditions
     *            Filter to search on for records.
     * @param limit
     *            Number of records to be returned.
     * @param domainGuid
     *            The parent guid of the domains to search in.
     * @param pathName
     *            The path name passed on to the search.
     * @throws UnexpectedDataStoreException
     */
    @Override
    public SecurityDomain[] search(Filter searchConditions, int limit, GUID domainGuid, String pathName) throws UnexpectedDataStoreException {

        // first of all, get the matching domains from the data base.
        Collection domainList = this.securityDomainDAO.searchSecurityDomain(searchConditions, domainGuid, pathName);
        return this.visibleList(domainList, limit);
    }


    /**
     * A convenience method to do authorization on a set of objects.
     *
     * @param domainList
     *            The list of domains to match
     * @param limit
     *            The number of elements to return; no limit if not positive
     * @return Subset of given set containing only those domains for which the
     *         caller has reading authorization.
     */
    private SecurityDomain[] visibleList(Collection domainList, int limit) throws UnexpectedDataStoreException {
        ArrayList visibleList = new ArrayList();
        Iterator iter = domainList.iterator();
        ResourceData resourceData = new ResourceData();
        resourceData.setAdminResource("DOMAIN");

        // Zero or a negative limit means no limit. Otherwise at most limit readable domains are
        // returned.
        boolean useLimit = (limit <= 0) ? false : true;
        int limitCount = 0;
        while (iter.hasNext()) {
            SecurityDomain currDomain = (SecurityDomain)iter.next();
            // One ResourceData object is reused and only its domain is reset for each candidate.
            resourceData.setSecurityDomain(currDomain.getKey());

            if(authorization.checkAccess("READ", resourceData)){
                if(useLimit){
                    // The count is checked only on a readable domain, so the loop stops at the
                    // first readable domain past the limit. Unreadable ones never count.
                    if (limitCount >= limit) break;
                    ++limitCount;
                }
                visibleList.add(currDomain);
            }
        }
        return (SecurityDomain[]) visibleList.toArray(new SecurityDomain[visibleList.size()]);
    }


    /**
     * Gets the relations of the specified realm, marking those the caller
     * can see as visible.
     * @param forRealm
     *            The identity realm guid.
     * @return The collection of realm relations.
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    @Override
    public Collection getTopLevelSecurityDomainRelations(GUID forRealm) throws UnexpectedDataStoreException,
    InvalidArgumentException, DataNotFoundException {

        ArrayList visibleGuids = new ArrayList();

        // check if the realm is a toplevel realm.
        this.checkNullDomainGuid(forRealm);
        SecurityDomain domain = this.trustedLookup(forRealm);
        if(!domain.isTopLevel()){
            Object[] args = new Object[] {domain.getKey(), domain.getName()};
            throw new InvalidArgumentException(INVALID_DATA, "TOPLEVEL_SECURITY_DOMAIN_REQ", args);
        }

        // first take care of the authorization issues
        GUID[] visibleDomains = this.authorization.getVisibleDomains();
        for(int i = 0; i < visibleDomains.length; i++){
            visibleGuids.add(visibleDomains[i]);
        }

        Collection relations = this.securityDomainDAO.getTopLevelSecurityDomainRelations(forRealm);

        // Set the relations visible flag based on whether the caller
        // can actually see them
        if(!visibleGuids.isEmpty()){
            Iterator iter = relations.iterator();
            while(iter.hasNext()){
                SecurityDomainRelation relation = (SecurityDomainRelation) iter.next();
                // This is a linear contains on a list for each relation, which costs visible
                // domains times relations comparisons.
                if(visibleGuids.contains(relation.getGuid())){
                    relation.setVisible(true);
                }
            }
        }
        return relations;
    }


    /**
     * Gets all of the domains above, below and on the same level for the
     * specified domain. This includes the super domains. Also includes the
     * domain itself.
     *
     * @throws UnexpectedDataStoreException
     */
    @Override
    public Collection<GUID> getRelations(GUID forDomain) throws UnexpectedDataStoreException,
    InsufficientPrivilegeException {
        // look up the domain by guid first
        try {
            // A missing domain gives an empty list and not an exception, while a domain that
            // exists but is unreadable still throws InsufficientPrivilegeException.
            SecurityDomain domain = trustedLookup(forDomain);
            authCheck("READ", AdminActionKey.READ_SECURITY_DOMAIN, domain);
        } catch (DataNotFoundException e) {
            // no such domain, so no relations
            return Collections.emptyList();
        }

        return this.securityDomainDAO.getRelations(forDomain);
    }


    /**
     * Gets all of the domains above, below and on the same level for the
     * specified domain. This includes the super domains. Also includes the
     * domain itself.  This method is 'trusted' - i.e. it does not do authorization checks.
     *
     * @throws UnexpectedDataStoreException
     */
    public Collection<GUID> trustedGetRelations(GUID forDomain) throws UnexpectedDataStoreException {
    	return (this.securityDomainDAO.getRelations(forDomain));
    }

    
    /**
     * Gets all of the parent domains names for a requested domain, including the
     * requested domain itself.
     *
     * @remarks The lookups are done as the system subject.
     * @param domainID
     *            This is the persistent identifier of the domain.
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    @Override
    public String[] getParentNames(final GUID domainID) throws DataNotFoundException, InvalidArgumentException {

        try {
            // The ancestor walk runs as the system subject, so the inner lookup's READ check is
            // made with system rights and not the caller's. A caller can therefore get names of
            // ancestors it cannot read.
            return SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction<String[]>() {
                                          @Override
                                          public String[] run() throws Exception {

                                              // Get ancestral information holding
                                              // everthing in the cache
                                              SecurityDomain securityDomain
                                                  = lookup(domainID);

                                              LinkedList namesList = new LinkedList();
                                              namesList.add(securityDomain.getName());

                                              // The walk ends at a domain with no parent id, the
                                              // top-level domain. The result is ordered from the
                                              // root down, for example {"realm","a","b"} for
                                              // domain b under a under realm, and it is never
                                              // empty.
                                              while (securityDomain.getParentId() != null) {
                                                  // The parent's name is taken from the child record
                                                  // before the parent is looked up, so the first
                                                  // element comes from the last child's parent name
                                                  // and not from the top-level record itself.
                                                  namesList.add(0, securityDomain.getParentName());
                                                  // we have a parent listed, get the cached one
                                                  securityDomain = lookup(securityDomain.getParentId());
                                              }
                                              return (String[]) namesList.toArray(new String[namesList.size()]);
                                          }

                                      });
        } catch (DataNotFoundException e) {
            throw e;
        } catch (InvalidArgumentException e) {
            throw e;
        } catch (Exception e) {
            // Anything other than the two declared checked exceptions is logged as a failed system
            // read and rethrown unchecked.
            this.auditLog.logSystemEvent(SystemActionKey.READ_SECURITY_DOMAIN, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, domainID.getId());
            throw new SystemException("Shouldn't occur!", e);
        }

    }

    /**
     * This API tries to unlink the passed identity source guid from the
     * realm guid. It is assumed that a trusted call of unlink identity
     * source is originiated from a trusted call of delete identity source.
     * 
     * @param domainGuid
     * @param identitySrcGuid
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     */
    public void trustedUnlinkIdentitySource(GUID domainGuid,
                                            GUID identitySrcGuid)
        throws InvalidArgumentException, UnexpectedDataStoreException, DataNotFoundException
    {
        // First, do we have a null domain guid ?
        this.checkNullDomainGuid(domainGuid);
        SecurityDomain domain = this.trustedLookup(domainGuid);

        // Identity sources are linked only to top-level domains, so sub-domains are rejected.
        if (!domain.isTopLevel()) {
            Object[] args = new Object[] {domain.getKey(), domain.getName()};
            throw new InvalidArgumentException(INVALID_DATA, "TOPLEVEL_SECURITY_DOMAIN_REQ", args);
        }

        // Delete the identity source from the realm.
        this.securityDomainDAO.unlinkIdentitySources(domainGuid, new GUID[]{identitySrcGuid});

        // Now, initiate a flush of the identity source that was deleted
        this.identitySourceCache.flushEntry(identitySrcGuid.getId());

        // And flush the list of identity sources associated with the realm
        this.securityDomainCache.flushEntry(SecurityDomainAdministrationImpl.DOMAIN_IDENTSRC_KEYPREFIX + domainGuid.getId());

        // and finally, send out JMS messages to flush out caches elsewhere
        this.publishEvent(domainGuid, (byte) 12, "RealmDomain",  SystemActionKey.DELETE_IDENTITY_SOURCE);
    }


    /**
     * This API gets The top-level domain guid, from the relation record
     * between the identity source and the top-level domain. To be used
     * only in a situation where:
     *
     * 1. The caller does not have authorization on the domain.
     *
     * 2. The caller knows that there is a relation because it was some how
     * an authorized call.
     *
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     */
    @Override
    public GUID trustedGetDomainRelation(GUID identitySrcGuid) throws UnexpectedDataStoreException,
    InvalidArgumentException, DataNotFoundException{

        if ( null == identitySrcGuid ) {
            throw new InvalidArgumentException("Invalid identitySrc guid.", "INVALID_GUID", null);
        }
        return this.securityDomainDAO.getSecurityDomainIdentitySrcRelation(identitySrcGuid);
    }


    /**
     * Gets all of the identity sources for the relation record
     * associated with a given security domain guid. This is a cached
     * read.
     *
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     */
    @Override
    public Collection<GUID> trustedGetIdentitySources(GUID domainGuid) throws UnexpectedDataStoreException,
    InvalidArgumentException, DataNotFoundException {
        this.checkNullDomainGuid(domainGuid);
        SecurityDomain domain = trustedLookup(domainGuid);

        // Only top-level domains have identity source links. Sub-domains are rejected and not
        // given an empty list.
        if(!domain.isTopLevel()){
            Object args[] = {domain.getKey(), domain.getName()};
            throw new InvalidArgumentException("Invalid data", "TOPLEVEL_SECURITY_DOMAIN_REQ", args);
        }

        // Check to see if the entry in the CacheManager has expired...
        String key = DOMAIN_IDENTSRC_KEYPREFIX + domainGuid.getId();

        try {
            // A cache hit returns the stored collection, which is the same object the DAO returned
            // on the miss, so callers that change it change the cached copy.
            return (Collection) this.securityDomainCache.get(key);
        }catch (IMSCacheEntryNeedsRefreshException e) {
            // The refresh exception means this caller now owns the pending update for the key, and
            // it must either put a value or cancel, or later readers of the key may wait on it.
            boolean updated = false;
            try {
                Collection identitySources = this.securityDomainDAO.getIdentitySources(domainGuid);
                // Success .: update the cache...
                this.securityDomainCache.put(key, identitySources);
                updated = true;

                return (identitySources);
            }
            finally {
                // Reached when the DAO lookup throws, so the pending cache update is released and
                // the exception still reaches the caller.
                if( updated == false)
                {
                    this.securityDomainCache.cancelUpdate(key);
                }
            }
        }
    }

    @Override
    public void flushCaches(){
        this.identitySourceCache.flushAll();
        this.securityDomainCache.flushAll();
    }
    
    /**
     * To check if the caller is a member of the passed domain.
     * 
     * @param domainGuid
     *            The realm guid to be checked.
     * @return true if the caller is a member a domain; false otherwise.
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    @Override
    public boolean isCallerMemberOfDomain(GUID domainGuid)
        throws InvalidArgumentException, DataNotFoundException
    {
        RSAPrincipal realmPrincipal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        
        // If no RSAPrincipal is found (server calling), then no need to check membership
        if (realmPrincipal == null) {
            // Calls with no principal and principals with no guid are both reported as
            // non-members, not as errors.
            return false;
        }

        GUID callerPrincipalGuid = realmPrincipal.getGuid();
        
        if ( callerPrincipalGuid == null ) {
            return false;
        }
        
        // get all the relations of the passed domain.
        Collection<GUID> domains = this.trustedGetRelations(domainGuid);
        
        // if any of the related domains is the caller's domain, the caller is a member.
        if (domains.contains(this.principalAdmin.trustedLookup(callerPrincipalGuid).getSecurityDomain())) {
            return true;
        }

        return false;
    }
    
    /**
     * Gets the name of the specified domain.
     * 
     * @param domainGuid
     *            This is the persistent identifier of the domain.
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    @Override
    public String getSecurityDomainName(GUID domainGuid) throws UnexpectedDataStoreException, DataNotFoundException
    {
        return cachedDomainRead(domainGuid).getName();
    }


    /**
     * A convenience method to retrieve the root security domain
     * guid for a given guid
     *
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    @Override
    public GUID getSecurityDomainRootId(GUID guid) throws DataNotFoundException, UnexpectedDataStoreException {
        SecurityDomain domain = this.cachedDomainRead(guid);
        return domain.getTopLevelId();
    }


    /**
     * A convenience method to publish events
     *
     * @param domainGuid The guid of the domain
     * @param eventType The type of event
     * @param domainType The type of domain
     * @param action The action logged if publishing fails
     */
    private void publishEvent(GUID domainGuid, byte eventType, String domainType, SystemActionKey action) {

        // Event type 10 is used for create, 11 for delete and 12 for update in this class. The
        // domain type names the kind of listener, "RealmDomain" or "SecurityDomain".
        DomainObjectEvent updateEvent = new DomainObjectEvent(eventType, domainType, domainGuid.toString(), System.currentTimeMillis());

        try{
            this.publisher.broadcast(updateEvent);
        }
        catch (PublicationException e) {
            this.auditLog.logSystemEvent(action, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, domainGuid.getId());
            // A failed broadcast ends the operation with an unchecked exception even though the
            // database change has already been made.
            throw new SystemException(e.getMessage(), e);
        }
    }
    /**
     * This is an implementation of the read through logic for the security domain.
     *
     * @param guid The guid of the domain being looked up
     * @return The SecurityDomain object
     * @throws DataNotFoundException If the domain cannot be found
     * @throws UnexpectedDataStoreException If there is a problem with the database
     *         reads
     */
    private SecurityDomain cachedDomainRead(GUID guid) throws UnexpectedDataStoreException, DataNotFoundException {

        SecurityDomain domain = null;

        try {
            domain = (SecurityDomain) this.securityDomainCache.get(guid.getId());
        }catch (IMSCacheEntryNeedsRefreshException e) {
            // Same read-through rule as the identity source list: whoever gets the refresh
            // exception must either put a value or cancel the update for this key.
            boolean updated = false;
            try {
                domain = this.securityDomainDAO.lookup(guid);

                // Success .: update the cache...
                this.securityDomainCache.put(guid.getId(), domain);
                updated = true;
            }
            finally {
                // A failed DAO lookup, such as DataNotFoundException, cancels the update so the
                // key is not left pending, and the exception still propagates.
                if( updated == false)
                {
                    this.securityDomainCache.cancelUpdate(guid.getId());
                }
            }
        }
        return domain;
    }
    
    /**
     * The getter for the Authorization
     */
    public Authorization getAuthorization() {
        return authorization;
    }


    /**
     * The setter for the Authorization. This is a spring 'property'.
     *
     * @param authorization
     *            The Authorization.
     */
    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }


    /**
     * The setter for the data validator. This is a spring 'property'.
     *
     * @param validator
     *            The CoreValidator.
     */
    public void setValidator(CoreValidator validator) {
        this.validator = validator;
    }


    /**
     * The getter for the security domain DAO.
     *
     * @return The SecurityDomainAccess.
     */
    public SecurityDomainAccess getSecurityDomainDAO() {
        return(this.securityDomainDAO);
    }


    /**
     * The setter for the security domain DAO. This is a spring 'property'.
     *
     * @param securityDomainDAO
     *            The SecurityDomainAccess implementation.
     */
    public void setSecurityDomainDAO(SecurityDomainAccess securityDomainDAO) {
        this.securityDomainDAO = securityDomainDAO;
    }


    /**
     * The getter for the publisher.
     *
     * @return The Publisher.
     */
    public Publisher getPublisher() {
        return(this.publisher);
    }


    /**
     * The setter for the publisher. This is a spring 'property'.
     *
     * @param publisher
     *            The Publisher implementation.
     */
    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }


    /**
     * The getter for the cache manager.
     */
    public IMSCacheManager getSecurityDomainCache() {
        return securityDomainCache;
    }


    /**
     * The setter for the cache manager for security domain.
     *
     * @param cacheManager
     *            The security domain cache.
     */
    public void setSecurityDomainCache(IMSCacheManager cacheManager) {
        this.securityDomainCache = cacheManager;
    }

    /**
     * Checks if the user has permission to delete a domain. This method will throw an InsufficientPrivilegeException if the
     * user does not have the DELETE permission within the domain.
     * @param domainGuid the guid of the domain the user is trying to delete.
     * @throws DataNotFoundException the domain does not exist
     * @throws AuditLogFailureException an exception occurred while auditing the function
     * @throws InsufficientPrivilegeException the user does not have the DELETE role within the domain
     * @throws InvalidArgumentException the domain guid is invalid.
     */
    @Override
    public void deleteAuthCheck(GUID domainGuid) throws DataNotFoundException, AuditLogFailureException, InsufficientPrivilegeException, InvalidArgumentException {
        // Am I allowed to do this?
        this.checkNullDomainGuid(domainGuid);
        SecurityDomain domain = trustedLookup(domainGuid);
        authCheck("DELETE", AdminActionKey.DELETE_SECURITY_DOMAIN, domain);
    }


    /**
     * This is a convenience function to flush the admin domain cache,
     * as well as the DOMAIN_IDENTSRC_KEYPREFIX cache with the
     * specified guid.
     *
     * @param topLevelDomainGuid
     */
    private void flushTopLevelDomainCache(GUID topLevelDomainGuid) {
        String key = DOMAIN_IDENTSRC_KEYPREFIX + topLevelDomainGuid.getId();
        // The domain entry and its identity source list entry are separate cache keys, so both
        // must be flushed.
        this.securityDomainCache.flushEntry(topLevelDomainGuid.getId());
        this.securityDomainCache.flushEntry(key);
    }


    /**
     * This is a convenience function that flushes the identity source
     * caches
     *
     * @param identitySrcGuids
     */
    private void flushIdentSrcCache(GUID[] identitySrcGuids) {
        // Null arrays and null elements are skipped, because the update paths pass caller arrays
        // that may be null.
        if(null != identitySrcGuids){
            for(int i = 0; i < identitySrcGuids.length; i++){
                if(null != identitySrcGuids[i]){
                    this.identitySourceCache.flushEntry(identitySrcGuids[i].getId());
                }
            }
        }
    }


    /**
     * This method is a convenience function to do authorization and auditing for
     * domain operations.
     *
     * @param operation The operation intended for authorization
     * @param action The action to be logged in case of unauthorized access
     * @param domain The domain
     */
    private void authCheck(String operation, AdminActionKey action,
                           SecurityDomain domain) throws AuditLogFailureException, InsufficientPrivilegeException {

        ResourceData resourceData = new ResourceData();
        resourceData.setAdminResource("DOMAIN");
        resourceData.setSecurityDomain(domain.getKey());

        // rightly so, do the authorization check
        if (!this.authorization.checkAccess(operation, resourceData)) {
            // The failure is audited before the exception, and if that audit write fails,
            // AuditLogFailureException is thrown in place of the privilege exception.
            logAuthFail(action, domain);
            throw new InsufficientPrivilegeException("Requested " + operation + " on security domain unauthorized",
                                                     "INSUFFICIENT_PRIVILEGE", (Object[])null);
        }
    }


    /**
     * This method is a convenience function to log authorization failures
     * for domain operations.
     *
     * @param action The action to be logged
     * @param domain The domain that was the target
     * @throws AuditLogFailureException
     */
    private void logAuthFail(AdminActionKey action, SecurityDomain domain) throws AuditLogFailureException {

        // It is mandatory to audit this failure
        if (!this.auditLog.logAdminEvent(action, Result.WARN, ReasonKey.INSUFFICIENT_PRIVILEGE,
                                         domain.getDomainObjectDetails(), null)) {
            throw new AuditLogFailureException();
        }
    }


    /**
     * This method is a convenience function to audit domain operations.
     *
     * @param action The action to be logged
     * @param domain The domain that was the target
     * @param path The path name of the domain, if any
     * @throws AuditLogFailureException
     */
    private void logAudit(AdminActionKey action, SecurityDomain domain, String path) throws AuditLogFailureException {
        // It is mandatory to audit this action
        if(null == path){
            if (!this.auditLog.logAdminEvent(action, domain.getDomainObjectDetails())) {
                throw new AuditLogFailureException();
            }
        }
        else{
            if (!this.auditLog.logAdminEvent(action, domain.getDomainObjectDetails(), path)) {
                throw new AuditLogFailureException();
            }
        }
    }


    /**
     * The getter for the identity source cache manager.
     */
    public IMSCacheManager getIdentitySourceCache() {
        return this.identitySourceCache;
    }


    /**
     * The setter for the cache manager for identity source.
     *
     * @param identitySourceCache
     *            The 'identitySource' cache for identity source.
     */
    public void setIdentitySourceCache(IMSCacheManager identitySourceCache) {
        this.identitySourceCache = identitySourceCache;
    }


    /**
     * The getter for the principal administration.
     *
     * @return The PrincipalAdministration
     */
    public PrincipalAdministration getPrincipalAdmin() {
        return this.principalAdmin;
    }


    /**
     * The setter for the principal administration.
     *
     * @param principalAdmin
     *            The PrincipalAdministration implementation.
     */
    public void setPrincipalAdmin(PrincipalAdministration principalAdmin) {
        this.principalAdmin = principalAdmin;
    }


    /**
     * The getter for the role assignment cache manager.
     */
    public IMSCacheManager getAdminRoleCache() {
        return (this.adminRoleCache);
    }


    /**
     * The setter for the cache manager for role assignment.
     *
     * @param cacheManager
     *            The role assignment cache.
     */
    public void setAdminRoleCache(IMSCacheManager cacheManager) {
        this.adminRoleCache = cacheManager;
    }


    /**
     * The getter for the identity source administration.
     *
     * @return The IdentitySourceAdministration
     */
    public IdentitySourceAdministration getIdentitySrcAdmin() {
        return identitySrcAdmin;
    }


    /**
     * The setter for the identity source administration.
     *
     * @param identitySrcAdmin
     *            The IdentitySourceAdministration implementation.
     */
    public void setIdentitySrcAdmin(IdentitySourceAdministration identitySrcAdmin) {
        this.identitySrcAdmin = identitySrcAdmin;
    }
}
