/*
 * Manages security domains, both top-level realms that are linked to identity sources and
 * sub-domains that sit under a parent. Each change follows the same path: validate the arguments,
 * check the caller's access through Authorization, store the change through SecurityDomainAccess,
 * flush the affected entries in the domain, identity-source and admin-role caches, publish a
 * DomainObjectEvent and write an audit record. Reads go through cachedDomainRead, which loads the
 * domain from the DAO on a cache miss. Methods named trusted skip the authorization check. The
 * collaborators are injected through setters; publishEvent tolerates a null publisher, but the
 * other collaborators are used without null checks.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.data.SecurityDomainMappingDTO;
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
import com.rsa.ims.admin.Principal;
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
import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

public class SecurityDomainAdministrationImpl implements SecurityDomainAdministration
{
	/**
	 * Message text for the errors raised when a realm is required but a sub-domain or null was
	 * given.
	 */
	private static final String INVALID_DATA = "Invalid data";
    /**
     * Prefix for the securityDomainCache key that holds a realm's collection of identity source
     * GUIDs. These entries share the cache with domain objects, which are keyed by the bare GUID
     * id, so the prefix keeps the two kinds of key apart.
     */
    private static final String DOMAIN_IDENTSRC_KEYPREFIX = "DomainIdentSrcRelations:";
	
	/**
	 * A false return from logAdminEvent is turned into AuditLogFailureException throughout this
	 * class, so a failed audit write aborts the operation.
	 */
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(SecurityDomainAdministrationImpl.class);
	
	private SecurityDomainAccess securityDomainDAO = null;
	private Authorization authorization = null;
	private CoreValidator validator = null;
    private PrincipalAdministration principalAdmin = null;
    private IdentitySourceAdministration identitySrcAdmin = null;
    private Publisher publisher = null;
	/**
	 * Holds SecurityDomain objects keyed by GUID id and realm identity-source lists keyed by
	 * DOMAIN_IDENTSRC_KEYPREFIX plus id.
	 */
	private IMSCacheManager securityDomainCache = null;
	private IMSCacheManager identitySourceCache = null;
    /**
     * Fully flushed after a sub-domain add, delete or update, and after a realm is deleted.
     */
    private IMSCacheManager adminRoleCache = null;
    
    /**
     * Sets the same field as setSecurityDomainDAO.
     */
    public void setSecurityDomainAccess(SecurityDomainAccess securityDomainDAO) {
        this.securityDomainDAO = securityDomainDAO;
    }
    protected SecurityDomainAccess getSecurityDomainAccess() {
        return this.securityDomainDAO;
    }

    /**
     * Gives the caller's name, or null when no principal is set. The result is stored as updatedBy
     * on records that are added or changed.
     */
    private String getPrincipalName() {
        RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        return null != principal ? principal.getName() : null;
    }

    // add a sub-domain under 'parent'
    public GUID add(GUID parent, SecurityDomain domain)
        throws InsufficientPrivilegeException, InvalidArgumentException,
               DuplicateDataException, UnexpectedDataStoreException,
                AuditLogFailureException, DataNotFoundException
    {
	    GUID retGuid = null;
	    String adminId = getPrincipalName();
	    
	    // The parent id is set before validation because validateSubDomainArgs rejects a null
	    // parent id and a domain that names itself as its parent.
	    domain.setParentId(parent);
	    validateSubDomainArgs(domain);
	    String[] name = null;
	    // Access is checked against the parent domain, not the new one. An unknown parent fails
	    // here with DataNotFoundException, before the conversion in the try block below.
	    authCheck("CREATE", AdminActionKey.CREATE_SECURITY_DOMAIN, trustedLookup(parent));

       try {
	        domain.setUpdatedBy(adminId);
	        // New records start at row version 1.
	        domain.setRowVersion(1);
            // The new domain inherits its parent's root, so every domain in one tree shares the
            // same top-level id.
            domain.setTopLevelId(this.securityDomainDAO.getSecurityDomainRootId(parent));
            // The names are taken before the insert and run from the root down to the parent
            // itself. For example, parent Sales under root Realm gives ["Realm","Sales"].
            name = getParentNames(parent);
        }
        catch (DataNotFoundException de) {
            // A failure to resolve the parent's root or names is reported as a bad argument rather
            // than as missing data.
            throw new InvalidArgumentException("Invalid parent specified", "SECURITY_DOMAIN_INVALID_PARENT");
        }

        retGuid = securityDomainDAO.add(parent, domain);
        
		adminRoleCache.flushAll();
		
        // 10 is the action code this class uses for creations, 11 for deletions and 12 for
        // updates.
        this.publishEvent(retGuid, (byte) 10, "SecurityDomain", SystemActionKey.CREATE_SECURITY_DOMAIN);


		// Joins the parent chain and the new name with dots. For example, ["Realm","Sales"] plus
		// "East" gives "Realm.Sales.East".
		String fullname = name[0]; 
		for (int i=1; i<name.length; i++) { 
			fullname = fullname.concat(".").concat(name[i]); 
		} 
		fullname = fullname.concat(".").concat(domain.getName()); 
		this.logAudit(AdminActionKey.CREATE_SECURITY_DOMAIN, domain, fullname);

		return retGuid;
	}
    
    public GUID addTopLevelDomain(SecurityDomain securityDomain, Collection<GUID> identGuids) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException, InsufficientPrivilegeException {
        GUID retGuid = null;
        String adminId = getPrincipalName();

        // validate
        validateTopLevelDomainArgs(securityDomain, identGuids, AdminActionKey.CREATE_REALM);
        authCheck("CREATE", AdminActionKey.CREATE_REALM, securityDomain);

        //persist
        securityDomain.setUpdatedBy(adminId);
        // A null parent marks the record as a top-level domain in the DAO call.
        retGuid = this.securityDomainDAO.add(null, securityDomain);
        GUID identSrcArray[] = identGuids.toArray(new GUID[identGuids.size()]);
        linkIdentitySources(retGuid, identSrcArray);
        // The sources' cached entries are flushed because their link to a realm has just changed.
        this.flushIdentSrcCache(identSrcArray);
        this.publishEvent(retGuid, (byte) 10, "RealmDomain", SystemActionKey.CREATE_REALM);
        this.logAudit(AdminActionKey.CREATE_REALM, securityDomain, securityDomain.getName());
        return retGuid;
    }

    /**
     * Stores the realm-to-source links, then gives each LDAP or NIS source that has a principal
     * base DN a mapping from that base DN to the realm. A null or empty array does nothing.
     */
    private void linkIdentitySources(GUID realmGuid, GUID[] identSrcs) throws UnexpectedDataStoreException,
          InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException {
        if (null == identSrcs || 0 == identSrcs.length) return;
        
        securityDomainDAO.linkIdentitySources(realmGuid, identSrcs);
        // The identity source admin caches are flushed before the per-source lookups below.
        this.identitySrcAdmin.flushCaches();
                
        for(GUID identSrc : identSrcs) {
            try {
                IdentitySource is = identitySrcAdmin.lookup(identSrc);
                // Sources that are neither LDAP nor NIS, and sources with a blank base DN, keep
                // the link but get no domain mapping.
                if (!(is.isLDAP() || is.isNIS()) || StringUtils.isBlank(is.getPrincipalBaseDN())) continue;
                // The single mapping ties the source's base DN to this realm's typed GUID.
                SecurityDomainMappingDTO[] securityDomainMappings = {new SecurityDomainMappingDTO()};
                securityDomainMappings[0].setRdnString(is.getPrincipalBaseDN());
                securityDomainMappings[0].setSecDomainGuid(realmGuid.getTypedGuid());
                identitySrcAdmin.updateSecurityDomainMappings(identSrc, securityDomainMappings);                
            }
            catch (DataNotFoundException de) {
                // This is raised after the DAO has already stored the links above.
                throw new InvalidArgumentException("Invalid identity source specified", "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID");
            }
        }
    }

    /*
     *  Delete the sub-domain specified by 'domainKey'
     */
    public void delete(GUID domainKey)
        throws InsufficientPrivilegeException, DataNotFoundException,
               InvalidArgumentException, UnexpectedDataStoreException,
               ObjectInUseException {
        
        SecurityDomain sd = null;
        checkNullDomainGuid(domainKey);
        sd = trustedLookup(domainKey);
        
        // Realms must be removed through deleteTopLevelSecurityDomain.
        if (sd.isTopLevel()) {
            throw new InvalidArgumentException("Invalid cmd for a toplevel domain", "SECURITY_DOMAIN_SUBDOMAIN_LEVEL_REQ",
                            new Object[]{sd.getName()});
        } 
        
        authCheck("DELETE", AdminActionKey.DELETE_SECURITY_DOMAIN, sd);
        
        this.trustedDelete(domainKey);
    }


    /*
     *  Delete the sub-domain specified by 'domainKey' without authorization checks
     */
    public void trustedDelete(GUID domainKey) throws DataNotFoundException,  ObjectInUseException,
                                         UnexpectedDataStoreException, InvalidArgumentException {
        // The full name and the audit record are taken before the delete, while the domain can
        // still be looked up. An audit failure here stops the delete.
        String[] name = getParentNames(domainKey);
        String fullname = name[0]; 
        for (int i=1; i<name.length; i++) { 
            fullname = fullname.concat(".").concat(name[i]);
        } 
        logAudit(AdminActionKey.DELETE_SECURITY_DOMAIN, trustedLookup(domainKey), fullname);
        
        // Each GUID the DAO returns as deleted gets its cache entry flushed and its own delete
        // event.
        Collection<GUID> delGuids = securityDomainDAO.delete(domainKey);

        for (GUID delKey : delGuids) {
            securityDomainCache.flushEntry(delKey.getId());
            this.publishEvent(delKey, (byte) 11, "SecurityDomain", SystemActionKey.DELETE_SECURITY_DOMAIN);
        }
        
        adminRoleCache.flushAll();
    }

    public void validateSessionDomainAttribute(GUID domainKey) throws InvalidArgumentException, DataNotFoundException {        
        GUID loginDomain = null;
        // The realm the caller logged into. When there is none, the check below is skipped.
        RealmPrincipal realmPrincipal = (RealmPrincipal) SecurityContext.getCallerPrincipal(RealmPrincipal.class);
        if(realmPrincipal == null)
            return; // There is no need to check if we do not have the realm being logged into.

        loginDomain = realmPrincipal.getGuid();
        try {
            trustedLookup(loginDomain);
        } catch (DataNotFoundException exc) {
            // Rethrown with a session-specific error code so the caller can tell a stale session
            // realm apart from a bad argument.
            throw new DataNotFoundException("Security domain specified in session does not exist.",
                            "SECURITY_DOMAIN_SESSION_DOMAIN_NOT_FOUND", new Object[] { loginDomain });
        }

        // Forbids deleting the realm the caller is logged into.
        if (loginDomain.equals(domainKey))
            throw new InvalidArgumentException("Cannot delete realm you are logged into.", "SECURITY_DOMAIN_CANNOT_DELETE_WHILE_LOGGED_INTO_DOMAIN", new Object[] { loginDomain });        
    }

    public void deleteTopLevelSecurityDomain(GUID domainKey)
        throws InsufficientPrivilegeException, DataNotFoundException,
               InvalidArgumentException, UnexpectedDataStoreException,
               ObjectInUseException {
        
        SecurityDomain sd = null;
        checkNullDomainGuid(domainKey);
        sd = trustedLookup(domainKey);

        // Runs after the lookup, so an unknown key fails with DataNotFoundException before the
        // session check.
        validateSessionDomainAttribute(domainKey);
        
        if (!sd.isTopLevel()) {
            throw new InvalidArgumentException("Invalid cmd for sublevel domain", "TOPLEVEL_SECURITY_DOMAIN_REQ",
                   new Object[]{sd.getKey().getTypedGuid(), sd.getName()});            
        } 
        
        authCheck("DELETE", AdminActionKey.DELETE_REALM, sd);

        // The linked sources are read before the delete so that their cache entries can still be
        // flushed afterwards.
        Collection<GUID> identSrcLst = this.securityDomainDAO.getIdentitySources(domainKey);
        Collection<GUID> delGuids = this.securityDomainDAO.deleteTopLevelSecurityDomain(domainKey);
        adminRoleCache.flushAll();
        // Unlike trustedDelete, the audit record is written only after the DAO delete has
        // succeeded.
        this.logAudit(AdminActionKey.DELETE_REALM, sd, sd.getName());
        
        this.flushIdentSrcCache(identSrcLst.toArray(new GUID[identSrcLst.size()]));
        this.flushTopLevelDomainCache(domainKey);
        // One realm event is published, then a sub-domain event for each GUID the DAO reports as
        // deleted.
        this.publishEvent(domainKey, (byte) 11, "RealmDomain", SystemActionKey.DELETE_REALM);
        for (GUID delKey : delGuids) {
            securityDomainCache.flushEntry(delKey.getId());
            this.publishEvent(delKey, (byte) 11, "SecurityDomain", SystemActionKey.DELETE_SECURITY_DOMAIN);
        }       
    }

    public void update(SecurityDomain delta)
        throws InsufficientPrivilegeException, ConcurrentUpdateException,
               DataNotFoundException, UnexpectedDataStoreException,
               InvalidArgumentException, DuplicateDataException {
        
        checkNullDomainGuid(delta.getKey());
        
        // The children are read first so that their cached entries can be flushed after the
        // update.
        Collection<GUID> relations = this.securityDomainDAO.getRelations(delta.getKey());
        String cacheKey = delta.getKey().getId();
        // Flushed before validation so that the lookups done by getParentNames and the checks
        // below read the stored record rather than a cached one.
        this.securityDomainCache.flushEntry(cacheKey);

        String adminId = getPrincipalName();
        delta.setUpdatedBy(adminId);
		// Rejects top-level deltas, so realms must be changed through
		// updateTopLevelSecurityDomain.
		validateSubDomainArgs(delta);
		// The full name is built from the stored parent chain, before the new values are written.
		String[] name = getParentNames(delta.getKey());
		String fullname = name[0]; 
		for (int i=1; i<name.length; i++) { 
			fullname = fullname.concat(".").concat(name[i]); 
		} 			
		this.authCheck("UPDATE", AdminActionKey.UPDATE_SECURITY_DOMAIN, delta);
		this.securityDomainDAO.update(delta);
        // Flushed again because getParentNames reloaded the entry before the write, and that copy
        // is now stale.
        this.securityDomainCache.flushEntry(cacheKey);

        for (GUID guid : relations) {
            // Cached child domains can carry this domain's name through getParentName, so their
            // entries are dropped as well.
            this.securityDomainCache.flushEntry(guid.getId());
        }
        this.logAudit(AdminActionKey.UPDATE_SECURITY_DOMAIN, delta, fullname);
        this.adminRoleCache.flushAll();
        this.publishEvent(delta.getKey(), (byte) 12, delta.isTopLevel() ? "RealmDomain" : "SecurityDomain", 
                        delta.isTopLevel() ? SystemActionKey.UPDATE_REALM:SystemActionKey.UPDATE_SECURITY_DOMAIN);	
	}

    public void updateTopLevelSecurityDomain(SecurityDomain delta, GUID[] unlinkIdentSrcs, 
                                             GUID[] linkIdentSrcs) throws InsufficientPrivilegeException, DataNotFoundException, 
                                             DuplicateDataException, InvalidArgumentException, 
                                             ConcurrentUpdateException, UnexpectedDataStoreException {
        checkNullDomainGuid(delta.getKey());

        // The realm's current source set is the starting point; the cached list is then flushed.
        HashSet<GUID> deltaSet = new HashSet<GUID>(trustedGetIdentitySources(delta.getKey()));  
        this.flushTopLevelDomainCache(delta.getKey());

        String adminId = getPrincipalName();
                
        if(null != unlinkIdentSrcs) {
            // The removals are applied before the additions, so a GUID given in both arrays stays
            // linked. For example, {A,B} with unlink {B} and link {B,C} gives {A,B,C}.
            deltaSet.removeAll(Arrays.asList(unlinkIdentSrcs));
        }
        
        if(null != linkIdentSrcs) {
            deltaSet.addAll(Arrays.asList(linkIdentSrcs));
        }
        
        // The whole resulting set is validated, including the admin check, before anything is
        // written.
        validateTopLevelDomainArgs(delta, deltaSet, AdminActionKey.UPDATE_REALM);
        this.authCheck("UPDATE", AdminActionKey.UPDATE_REALM, delta);        
        delta.setUpdatedBy(adminId);
        this.securityDomainDAO.update(delta);
        
        // Unlinking occurs before linking.
        this.securityDomainDAO.unlinkIdentitySources(delta.getKey(), unlinkIdentSrcs);        

        this.logAudit(AdminActionKey.UPDATE_REALM, delta, delta.getName());
        // Both flush calls accept a null array.
        this.flushIdentSrcCache(unlinkIdentSrcs);
        this.flushIdentSrcCache(linkIdentSrcs);
        this.linkIdentitySources(delta.getKey(), linkIdentSrcs);
        // Flushed again because the link step and the earlier reads can have refilled the realm's
        // cache entries.
        this.flushTopLevelDomainCache(delta.getKey());
        this.publishEvent(delta.getKey(), (byte) 12, "RealmDomain", SystemActionKey.UPDATE_REALM);    
    }
    
    /**
     * Rejects an unlink list that contains the internal identity source. A null or empty list
     * passes.
     */
    public void validateIdentitySourceUnlink(GUID[] unlinkIdentitySourceGuids) throws InvalidArgumentException {
        if((unlinkIdentitySourceGuids != null) && (unlinkIdentitySourceGuids.length > 0)) {
            Collection<GUID> unlinkIdentitySourceGuidCollection = Arrays.asList(unlinkIdentitySourceGuids);
            if(unlinkIdentitySourceGuidCollection.contains(this.identitySrcAdmin.getInternalIdentitySourceGuid())) {
                throw new InvalidArgumentException("Attempting to unlink internal identity source from the realm. " +
                                                   "This operation is not allowed", "INTERNAL_IDENTITY_SOURCE_CANNOT_BE_UNLINKED_FROM_REALM");                    
            }    
        }
    }
    
    /**
     * Accepts only a non-null realm with no parent id, then runs the validator. A null domain is
     * reported with the text "null" for both key and name.
     */
    public void validateTopLevelDomainArgs(SecurityDomain domain) throws InvalidArgumentException {
        if (null != domain && domain.isTopLevel()) {
            if (domain.getParentId() != null) {
                throw new InvalidArgumentException("ParentId must be empty for a toplevel domain.", "SECURITY_DOMAIN_PARENT_MUSTBE_EMPTY");
            }
            validator.validate(domain);
        }
        else {
            Object[] params = {domain != null ? domain.getKey() : "null", domain != null ? domain.getName() : "null"};
            throw new InvalidArgumentException(INVALID_DATA, "TOPLEVEL_SECURITY_DOMAIN_REQ", params);
        }       
    }
    
    public void validateTopLevelDomainArgs(SecurityDomain domain, Collection<GUID> identSrcGuids, AdminActionKey action)
        throws InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException {
        // The admin check comes first, so a caller who is not an admin is refused before any
        // argument is examined.
        if (!authorization.isAdmin())  {
            this.logAuthFail(action, domain);
            throw new InsufficientPrivilegeException("Requested action on security domain unauthorized", "INSUFFICIENT_PRIVILEGE");
        }
        validateTopLevelDomainArgs(domain);        
        
        if (null == identSrcGuids || identSrcGuids.isEmpty())
            throw new InvalidArgumentException("Identity source required.", "SECURITY_DOMAIN_IDENTSRC_REQD");
        
        for (GUID identSrc : identSrcGuids) {
            if (null == identSrc) {
                throw new InvalidArgumentException("Null identity source guid value.", "SECURITY_DOMAIN_INVALID_IDENTSRC");
            }
            
            IdentitySource is = null;
            try{
                is = this.identitySrcAdmin.lookup(identSrc);
            }
            catch (DataNotFoundException de) {
                throw new InvalidArgumentException("Invalid identity source specified", "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID");
            }
            // A source that refers to a runtime source needs that runtime source in the same set.
            // For example, source S pointing to R fails with {S} and passes with {S,R}.
            GUID rtSrc = is.getRuntimeSource();
            if (null != rtSrc && !identSrcGuids.contains(rtSrc)) {
               throw new InvalidArgumentException("The identity source's runtime source reference is not a part of the realm.",
                                                  "SECURITY_DOMAIN_RUNTIME_IDENTSRC_REQD", new Object[]{rtSrc.getId()});
            }
            
            if( is.isRuntimeOnly()) {
                 // the specified source is a runtime source; check it's referrals            
                this.validateRTSourceReferrals(is.getGuid(), identSrcGuids);
            }
         }
    }
    
    /**
     * A runtime-only source must have at least one referral, and every one of its referrals must
     * be among the realm's sources. A missing source is wrapped as an argument error.
     */
    private void validateRTSourceReferrals(GUID rtSrc, Collection<GUID> realmSrcs) throws UnexpectedDataStoreException, InvalidArgumentException { 
           try {
            GUID[] referrals = identitySrcAdmin.getRTIdentitySourceReferrals(rtSrc);
            if (referrals.length == 0) {
                throw new InvalidArgumentException("The specified runtime source reference has no referrals.",
                        "SECURITY_DOMAIN_RTIDENTSRC_HAS_NO_REFERRALS", new Object[]{rtSrc.getId()});
              
            }
            
            if (!realmSrcs.containsAll(Arrays.asList(referrals)))
                throw new InvalidArgumentException("The runtime identity source requires identity sources that are not a part of the realm.",
                        "SECURITY_DOMAIN_RTIDENTSRC_REQS_IDENTSRCS", new Object[]{rtSrc.getId(), referrals});
            
        } catch (DataNotFoundException de) {
            throw new InvalidArgumentException(de);
        }       
    }
    
    public void validateSubDomainArgs(SecurityDomain domain) throws InvalidArgumentException {
        // Accepts only a non-null sub-domain. The validator runs before the parent checks, so its
        // errors take precedence.
        if( null != domain && !domain.isTopLevel()) {
            validator.validate(domain);
            if (domain.getParentId() == null) {
                throw new InvalidArgumentException("ParentId must be specified for a subdomain.", "SECURITY_DOMAIN_PARENT_MUSTNOTBE_EMPTY");
            }
            else if (domain.getParentId().equals(domain.getKey())) {
                throw new InvalidArgumentException("Domain cannot be its own parent.", "SECURITY_DOMAIN_PARENT_CANNOTBE_SELF");
            }
        }
        else {
            Object[] params = {domain != null ? domain.getKey() : "null", domain != null ? domain.getName() : "null"};
            throw new InvalidArgumentException("Invalid data", "SECURITY_DOMAIN_SUBDOMAIN_LEVEL_REQ", params);
        }
        
    }

    private void checkNullDomainGuid(GUID domainKey) throws InvalidArgumentException {
        if (null == domainKey)
            throw new InvalidArgumentException("Invalid Domain guid.", "INVALID_GUID");
    }
    
	/*
	 * Get security domain information specified by 'sdGuid'
	 */
    public SecurityDomain lookup(GUID sdGuid)
            throws InsufficientPrivilegeException, DataNotFoundException,
                   UnexpectedDataStoreException, InvalidArgumentException {
        
        checkNullDomainGuid(sdGuid);
        SecurityDomain domain = this.trustedLookup(sdGuid);
        // The audited action depends on the domain's level, but both branches check READ access.
        if (domain.isTopLevel()) {
            authCheck("READ", AdminActionKey.READ_REALM, domain);
        } else {
            authCheck("READ", AdminActionKey.READ_SECURITY_DOMAIN, domain);
        }
        
        return domain;
    }
    
    /**
     * Reads through the cache with no authorization check.
     */
    public SecurityDomain trustedLookup(GUID sdGuid) throws DataNotFoundException, UnexpectedDataStoreException {
        return cachedDomainRead(sdGuid);
    }

	/*
	 * Search all top-level security domains using 'filter'
	 */
    public SecurityDomain[] searchTopLevel(Filter filter, int limit)
        throws UnexpectedDataStoreException  {
		
        Collection<SecurityDomain> rs = this.securityDomainDAO.searchTopLevelSecurityDomain(filter);
        return this.visibleList(rs, limit);
    }
    
	/*
	 * Search security domains using 'filter', starting at searchBase within searchScope
	 */
	public SecurityDomain[] search(Filter filter, int limit, GUID searchBase, String searchScope)
        throws UnexpectedDataStoreException {

        Collection<SecurityDomain> rs 
            = this.securityDomainDAO.searchSecurityDomain(filter, searchBase, searchScope);
        return this.visibleList(rs, limit);
	}

    // Keep only the domains the caller may read, at most 'limit' of them when 'limit' is positive
    private SecurityDomain[] visibleList(Collection<SecurityDomain> rs, int limit)
        throws UnexpectedDataStoreException {

        ArrayList<SecurityDomain> retList = new ArrayList<SecurityDomain>();
        ResourceData resource = new ResourceData();
        resource.setAdminResource("DOMAIN");
        boolean chkLstSiz = limit > 0;
        int idx = 0;
        
        for (SecurityDomain sd : rs) {
            resource.setSecurityDomain(sd.getKey());

            if (authorization.checkAccess("READ", resource)) {
                if (chkLstSiz) {

					// Only readable domains count toward the limit. With limit 2, idx goes 0, 1,
					// 2, and the third readable domain triggers the break.
					if (idx>=limit) { break; }
					idx++;
				}
				retList.add(sd);
           }
        }
        return retList.toArray(new SecurityDomain[retList.size()]);
    }
    
    /**
     * Returns the DAO's relations for a realm and marks as visible those whose GUID is in the
     * caller's visible domain list.
     */
    public Collection<SecurityDomainRelation>
        getTopLevelSecurityDomainRelations(GUID topLevelKey)
            throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException {
        Collection<SecurityDomainRelation> retList = null;
        ArrayList<GUID> visibleList = new ArrayList<GUID>();
        GUID domains[] = null;
        
        checkNullDomainGuid(topLevelKey);
        SecurityDomain domain = this.trustedLookup(topLevelKey);
        if (!domain.isTopLevel()) {
            Object[] params = {domain.getKey(), domain.getName()};
            throw new InvalidArgumentException(INVALID_DATA, "TOPLEVEL_SECURITY_DOMAIN_REQ", params);
        }
                
        domains = authorization.getVisibleDomains();
        for (int i=0; i<domains.length; i++) {
            visibleList.add(domains[i]);
        }
        
        retList = this.securityDomainDAO.getTopLevelSecurityDomainRelations(topLevelKey);
        // When the caller can see no domains, the relations are returned unmarked.
        if( ! visibleList.isEmpty()) {
            for (SecurityDomainRelation relation : retList) {
                if (visibleList.contains(relation.getGuid())) {                  
                    relation.setVisible(true);
                }
            }
        }
        return retList;
    }
	
	/*
	 * Get the children GUIDs of parent domain specified by parentId
	 */
    public Collection<GUID> getRelations(GUID parentId) throws UnexpectedDataStoreException, InsufficientPrivilegeException {
        
        // An unknown parent yields an empty list instead of an error.
        Collection<GUID> retList = Collections.emptyList();
        try {
            this.authCheck("READ", AdminActionKey.READ_SECURITY_DOMAIN, this.trustedLookup(parentId));
        } catch (DataNotFoundException dnfe) {
            // return an empty set
            return retList;
        }
        
        return this.securityDomainDAO.getRelations(parentId);
	}
	
    public Collection<GUID> trustedGetRelations(GUID parentId) throws UnexpectedDataStoreException {
        return this.securityDomainDAO.getRelations(parentId);
    }
	
	/*
	 * Get all the ancestor domains names for the domain specified by domainid
	 */
	 public String[] getParentNames(final GUID domainID)
        throws DataNotFoundException, InvalidArgumentException {
        
        String[] names = null;
        try {
            // Runs as the system subject, so the authorization checks inside lookup are made for
            // that subject rather than for the caller.
            names = SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction<String[]>() {

                public String[] run() throws Exception {
                    // Walks upward from the domain. For example, East under Sales under Realm
                    // gives ["East"], then ["Sales","East"], then ["Realm","Sales","East"],
                    // stopping at the domain with no parent id.
                    SecurityDomain domain = SecurityDomainAdministrationImpl.this.lookup(domainID);
                    LinkedList<String> ds = new LinkedList<String>();
                    ds.add(domain.getName());
                    while (domain.getParentId()!=null) {
                        // The name is taken from the child's stored parent name, not from the
                        // parent record that is loaded next.
                        ds.add(0, domain.getParentName());
                        domain = SecurityDomainAdministrationImpl.this.lookup(domain.getParentId());
                    }
                    return ds.toArray(new String[ds.size()]);
                }            
            });
            
        } catch (DataNotFoundException e) {
                throw e;
        } catch (InvalidArgumentException e) {
                throw e;
        } catch (Exception e) {
            // DataNotFoundException and InvalidArgumentException are rethrown unchanged. Any other
            // exception, including a privilege error, is logged as a failed system read and turned
            // into SystemException.
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_SECURITY_DOMAIN, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, new String[] {domainID.getId()});
            throw new SystemException("Shouldn't occur!", e);
        }
        return names;
    }
    
    /**
     * Removes one source from a realm without an authorization check. The source's cache entry and
     * the realm's source list are flushed, but the domain entry itself is not.
     */
    public void trustedUnlinkIdentitySource(GUID sd, GUID identSrcGuid) throws InvalidArgumentException, UnexpectedDataStoreException, DataNotFoundException {
        checkNullDomainGuid(sd);
        SecurityDomain domain = this.trustedLookup(sd);
        if (!domain.isTopLevel()) {
            Object[] params = {domain.getKey(), domain.getName()};
            throw new InvalidArgumentException(INVALID_DATA, "TOPLEVEL_SECURITY_DOMAIN_REQ", params);
        }
        this.securityDomainDAO.unlinkIdentitySources(sd, new GUID[]{identSrcGuid});
        this.identitySourceCache.flushEntry(identSrcGuid.getId());
        this.securityDomainCache.flushEntry(DOMAIN_IDENTSRC_KEYPREFIX + sd.getId());
        // DELETE_IDENTITY_SOURCE is used only if publishing fails, when it is logged with that
        // failure.
        this.publishEvent(sd, (byte) 12, "RealmDomain", SystemActionKey.DELETE_IDENTITY_SOURCE);
    }
    
    public GUID trustedGetDomainRelation(GUID identitySrc) throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException {
        if (null == identitySrc)
            throw new InvalidArgumentException("Invalid identitySrc guid.", "INVALID_GUID");

        return this.securityDomainDAO.getSecurityDomainIdentitySrcRelation(identitySrc);
    }
    
    /**
     * Returns a realm's linked source GUIDs, loading them from the DAO on a cache miss.
     */
    public Collection<GUID> trustedGetIdentitySources(GUID domGuid) throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException {

        checkNullDomainGuid(domGuid);
        SecurityDomain domain = this.trustedLookup(domGuid);
        if (!domain.isTopLevel()) {
            Object[] params = {domain.getKey(), domain.getName()};
            throw new InvalidArgumentException(INVALID_DATA, "TOPLEVEL_SECURITY_DOMAIN_REQ", params);
        }
        String cacheKey = DOMAIN_IDENTSRC_KEYPREFIX + domGuid.getId();
        try {
            return (Collection<GUID>)this.securityDomainCache.get(cacheKey);
        } catch (IMSCacheEntryNeedsRefreshException exc) {
            // A miss leaves a pending cache update. If the DAO call throws, cancelPut stays true
            // and the finally block cancels that update instead of leaving it open.
            boolean cancelPut = true;
            try {
                Collection<GUID> identGuids = this.securityDomainDAO.getIdentitySources(domGuid);
                this.securityDomainCache.put(cacheKey, identGuids);
                cancelPut = false;
                return identGuids;
            } finally {
                if (cancelPut) {
                    this.securityDomainCache.cancelUpdate(cacheKey);
                }
            }
        }
    }
    
    /**
     * The admin role cache is not flushed here.
     */
    public void flushCaches() {
        this.identitySourceCache.flushAll();
        this.securityDomainCache.flushAll();
    }
	
	/*
     * Check if the Caller is a member of the security domain
     */
    public boolean isCallerMemberOfDomain(GUID domainId)
        throws InvalidArgumentException, DataNotFoundException {

        RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        if( principal == null) { return false; }
        
        GUID principalId = principal.getGuid();
        if( null == principalId) { return false; }
        
        Collection<GUID> domainLst = this.trustedGetRelations(domainId);
        Principal princBiz = this.principalAdmin.trustedLookup(principalId);
        return domainLst.contains(princBiz.getSecurityDomain());
    }

    public String getSecurityDomainName(GUID key) throws UnexpectedDataStoreException, DataNotFoundException {
        SecurityDomain sd = this.cachedDomainRead(key);
        return sd.getName();
    }

    public GUID getSecurityDomainRootId(GUID key) throws DataNotFoundException, UnexpectedDataStoreException {
        SecurityDomain sd = this.cachedDomainRead(key);
        return sd.getTopLevelId();
    }
	
	/**
	 * Does nothing when no publisher is set. A publish failure is logged and raised as
	 * SystemException, after the caller's change has already been stored.
	 */
	private void publishEvent(GUID key, byte action, String domainType, SystemActionKey actionKey) {
        if(publisher == null) { return; }

        DomainObjectEvent domainEvent = new DomainObjectEvent(action, domainType, 
                                                              key.toString(), System.currentTimeMillis());
        try {
            this.publisher.broadcast(domainEvent);
        }
        catch (PublicationException pe) {
            AUDIT_LOG.logSystemEvent(actionKey, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, pe, new String[]{key.getId()});
            throw new SystemException(pe.getMessage(), pe);
        }
    }
    
    /**
     * Reads through the cache. Each miss ends with either put or cancelUpdate, so a DAO failure
     * never leaves a pending entry behind.
     */
    private SecurityDomain cachedDomainRead(GUID key) throws UnexpectedDataStoreException, 
                                                             DataNotFoundException {
        SecurityDomain sd = null;
        try {
            sd = (SecurityDomain)securityDomainCache.get(key.getId());
        } catch (IMSCacheEntryNeedsRefreshException exc) {
            boolean cancelPut = true;
            try {
                sd = this.securityDomainDAO.lookup(key);
                securityDomainCache.put(key.getId(), sd);
                cancelPut = false;
            } finally {
                if (cancelPut) {
                    securityDomainCache.cancelUpdate(key.getId());
                }                    
            }
        }
        return sd;
	}
	
	public Authorization getAuthorization() {
		return authorization;
	}

	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}
	public void setValidator(CoreValidator validator) {
		this.validator = validator;
	}
	public SecurityDomainAccess getSecurityDomainDAO() {
		return securityDomainDAO;
	}
	public void setSecurityDomainDAO(SecurityDomainAccess securityDomainDAO) {
		this.securityDomainDAO = securityDomainDAO;
	}
	public Publisher getPublisher() {
		return publisher;
	}
	public void setPublisher(Publisher publisher) {
		this.publisher = publisher;
	}
	public IMSCacheManager getSecurityDomainCache() {
		return securityDomainCache;
	}
	public void setSecurityDomainCache(IMSCacheManager cacheMgr) {
		securityDomainCache = cacheMgr;
	}

    /**
     * Applies the same checks as delete but neither checks the domain's level nor deletes
     * anything.
     */
    public void deleteAuthCheck(GUID domainKey)
        throws DataNotFoundException, AuditLogFailureException,
               InsufficientPrivilegeException, InvalidArgumentException {
        SecurityDomain sd = null;
        checkNullDomainGuid(domainKey);
        sd =  trustedLookup(domainKey);
        authCheck("DELETE", AdminActionKey.DELETE_SECURITY_DOMAIN, sd);
    }

    /**
     * Drops both the realm's own entry and its identity-source list entry.
     */
    private void flushTopLevelDomainCache(GUID domKey) 
    {
        String domainIdentRelationsKey = DOMAIN_IDENTSRC_KEYPREFIX + domKey.getId();
        this.securityDomainCache.flushEntry(domKey.getId());
        this.securityDomainCache.flushEntry(domainIdentRelationsKey);
    }

    /**
     * Skips a null array and null elements.
     */
    private void flushIdentSrcCache(GUID[] identSrcs) {
        if (null != identSrcs) {
            for (int i=0; i<identSrcs.length; i++) {
                if(null != identSrcs[i])
                    this.identitySourceCache.flushEntry(identSrcs[i].getId());
            }
        }
    }
    
    /**
     * Checks the action on the "DOMAIN" admin resource scoped to the domain's key. A denial is
     * audited as a warning before the exception is thrown.
     */
    private void authCheck(String action, AdminActionKey actionKey, SecurityDomain domain) throws AuditLogFailureException, InsufficientPrivilegeException {
        ResourceData resource = new ResourceData();
        resource.setAdminResource("DOMAIN");
        resource.setSecurityDomain(domain.getKey());
        
        if (!authorization.checkAccess(action, resource)) {
            this.logAuthFail(actionKey, domain);
            throw new InsufficientPrivilegeException("Requested "+action+" on security domain unauthorized", "INSUFFICIENT_PRIVILEGE", null);
        }
    }

    /**
     * If the warning cannot be written, AuditLogFailureException replaces the privilege exception.
     */
    private void logAuthFail(AdminActionKey actionKey, SecurityDomain domain) throws AuditLogFailureException {
        if (! SecurityDomainAdministrationImpl.AUDIT_LOG.logAdminEvent(actionKey, Result.WARN, ReasonKey.INSUFFICIENT_PRIVILEGE, domain.getDomainObjectDetails(), null, new String[]{})) {
            throw new AuditLogFailureException();
        }
    }

    /**
     * A null full name is logged with no parameters; otherwise the full name is the single
     * parameter.
     */
    private void logAudit(AdminActionKey actionKey,
        SecurityDomain domain, String fullDomain) throws AuditLogFailureException {
    
        if (fullDomain==null) {
            if (! SecurityDomainAdministrationImpl.AUDIT_LOG.logAdminEvent(actionKey, domain.getDomainObjectDetails(), new String[]{})) {
                throw new AuditLogFailureException();
            }
        }
        else {
            if (! SecurityDomainAdministrationImpl.AUDIT_LOG.logAdminEvent(actionKey, domain.getDomainObjectDetails(), new String[]{fullDomain})) {
                throw new AuditLogFailureException();
            }
        }
    }

	public IMSCacheManager getIdentitySourceCache() {
		return identitySourceCache;
	}
	public void setIdentitySourceCache(IMSCacheManager aIdentitySourceCache) {
		identitySourceCache = aIdentitySourceCache;
	}
	public PrincipalAdministration getPrincipalAdmin() {
		return principalAdmin;
	}
	public void setPrincipalAdmin(PrincipalAdministration aPrincipalAdmin) {
		principalAdmin = aPrincipalAdmin;
	}    
    
    public IMSCacheManager getAdminRoleCache() {
        return adminRoleCache;
    }
    public void setAdminRoleCache(IMSCacheManager roleCache) {
        adminRoleCache = roleCache;
    }
    public IdentitySourceAdministration getIdentitySrcAdmin() {
        return this.identitySrcAdmin;    
    }
    public void setIdentitySrcAdmin(IdentitySourceAdministration identitySrcAdmin) {
        this.identitySrcAdmin = identitySrcAdmin;
    }
}
