/*
 * Decides whether the current caller may act on admin resources, and trims lists of domains and
 * attributes down to what the caller may see. Every entry point first lets the system subject
 * through. It then takes the principal from the SecurityContext and loads that principal's runtime
 * admin roles from adminRoleCache, filling the cache from roleDAO when the cache asks for a
 * refresh. Permission checks match a permission type built from the action and resource names
 * against each role's permission map and scope sets. Permission conditions are compiled once, kept
 * in conditionCache by their text, and evaluated against the resource values. The caches, roleDAO
 * and conditionService must all be set through their setters before any check runs.
 */
package com.rsa.ims.da.impl;

import com.rsa.common.GUID;
import com.rsa.common.PermissionType;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IMSPermissionType;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.IdentifiableDomainObject;
import com.rsa.ims.condition.Condition;
import com.rsa.ims.condition.ConditionService;
import com.rsa.ims.condition.DefaultRuntimeValueProviderImpl;
import com.rsa.ims.condition.InvalidConditionException;
import com.rsa.ims.condition.RuntimeValueProvider;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.da.dal.RTAdminRole;
import com.rsa.ims.da.dal.RTAdminRoleAccess;
import com.rsa.ims.da.dal.RTPermission;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of <code>Authorization</code> interface.
 */
public class AuthorizationImpl implements Authorization {
    
    /**
     * Per-role test used by filter: an object id is kept as soon as any one role satisfies it.
     */
    private static interface Conditional {
        boolean isSatisfied(RTAdminRole aRole, String objectId);
    }
    
    /**
     * Wraps a bare GUID so that arrays can go through the Set-based filterAttributes. It keeps
     * Object identity equality, so two containers holding equal GUIDs stay distinct set entries.
     */
    private class GuidContainer implements IdentifiableDomainObject {

        private GUID guid;
        
        public GuidContainer(GUID aGuid) {
            guid = aGuid; 
        }
        
        public GUID getGuid() {
            return guid;
        }

        public void setGuid(GUID guid) {
            this.guid = guid;
        }
    }
    
    private AuditLog auditLog = AuditLogFactory.getLog(AuthorizationImpl.class); 
    /**
     * Holds each principal's list of RTAdminRole, keyed by the principal GUID's id string; a
     * refresh period above zero also makes checkAccess use it.
     */
    private IMSCacheManager adminRoleCache = null;
    /**
     * Holds compiled Condition objects keyed by the raw condition text, so each distinct text is
     * compiled once until the cache asks for a refresh.
     */
    private IMSCacheManager conditionCache = null;
    
    private ConditionService conditionService = null;
    
    private static TraceLog trace = TraceLog.getTraceLogger(AuthorizationImpl.class);
    
    private RTAdminRoleAccess roleDAO = null;
    
    /** Constructor. */
    public AuthorizationImpl(){
    }

    /** 
     * {@inheritDoc}
     * 
     */
    public boolean checkAccess(String action, String adminResource)
    	throws UnexpectedDataStoreException {
    	// Wraps the bare resource name so the call can go through the ResourceData overloads; no
    	// domain or identity source is set on it.
    	ResourceData rd = new ResourceData();
    	rd.setAdminResource(adminResource);
    	
		return checkAccess(action, rd);
	}

	/** 
	 * {@inheritDoc}
     * 
     */
    public boolean checkAccess(String action, ResourceData rd)
    	throws UnexpectedDataStoreException {
		return checkAccess(action, rd, null);
	}

	/** 
	 * {@inheritDoc}
     * 
     */
    public boolean checkAccess(String action, ResourceData rd, GUID[] attrs)
    	throws UnexpectedDataStoreException {

		return checkAccess(action, new ResourceData[]{rd}, attrs);
	}

	/** 
     * {@inheritDoc}
	 * 
	 */
    public boolean checkAccess(String action, ResourceData[] rds) 
	    throws UnexpectedDataStoreException {
	    
	    return checkAccess(action, rds, null);
	}

	private boolean checkAccess(String action, ResourceData[] rds, GUID[] attrs)
    	throws UnexpectedDataStoreException {

	    // The system subject passes every check before any principal or role lookup happens.
	    if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
            return true;
        }
	    
		boolean retValue = false;
		
		RSAPrincipal user = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
		
		if(user == null){
			return retValue;
		}
		
		GUID guid = user.getGuid();
		
		if(rds == null || guid == null){
			return retValue;
		}
		// Roles stay null when the cache refresh period is zero and the action is not LINK_UNLINK.
		// In that case checkPermission asks roleDAO for matching permissions directly instead of
		// matching them in memory.
		List roles = null;
		
		if (adminRoleCache.getRefreshPeriod() > 0) {
    		roles = getRoles(guid);
		}
		else if ("LINK_UNLINK".equals(action)) { 
			roles = roleDAO.getPrincipalRunTimeRoles(guid);
		}
		
		String nACTION_TBS2[] = null;
		ResourceData nALL_RESOURCE_TBS2[][] = null;
		
		// LINK_UNLINK expands into three checks that must all pass: LINK_UNLINK on both resources
		// together, READ on rds[0] and READ on rds[1]. For example, a caller allowed to link but
		// lacking READ on rds[1] fails on the third pass. This path reads rds[1], so it expects at
		// least two resources.
		if ("LINK_UNLINK".equals(action)) {
			String nACTION_TBS[] = {action, "READ", "READ"};
			ResourceData nALL_RESOURCE_TBS[][] = {rds, {rds[0]}, {rds[1]}};
			
			nACTION_TBS2 = nACTION_TBS;
			nALL_RESOURCE_TBS2 = nALL_RESOURCE_TBS;
		} else {
			String nACTION_TBS[] = {action};
			ResourceData nALL_RESOURCE_TBS[][] = {rds};
			
			nACTION_TBS2 = nACTION_TBS;
			nALL_RESOURCE_TBS2 = nALL_RESOURCE_TBS;
		}
		
		// Stops at the first failed check; retValue only becomes true after at least one check
		// passes.
		for (int i = 0; i < nACTION_TBS2.length; i ++) {
			if (checkPermission(user, roles, nACTION_TBS2[i], nALL_RESOURCE_TBS2[i], attrs) == false) {
				return false;
			} else {
				retValue = true;
			}
		}
		
		return retValue;
	}

	/**
	 * Grants when at least one matching permission has a condition that is absent or true and does
	 * not restrict any of the requested attributes.
	 */
	private boolean checkPermission(RSAPrincipal user, List roles,
			String action, ResourceData[] rds, GUID[] attrs)
		throws UnexpectedDataStoreException {
		GUID guid = user.getGuid();
		int i, j;
		boolean retValue = false;
		List permissions;
		
		if (roles != null) {
			permissions = findMatchedPermissions(roles, action, rds);
		} else {
			permissions = roleDAO.getRunTimePermissions(guid, action, rds);
		}
		
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, "Got " + permissions.size() + " permissions back for " +
				user.getName() + ",ID= " + guid);
		}
		
		for (i = 0; i < permissions.size(); i ++) {
			RTPermission p = (RTPermission) permissions.get(i);
			String condition = p.getCondition();
 
            // A non-empty condition is evaluated against a value provider keyed by each resource's
            // admin resource name; a failing condition skips only this permission.
            if( condition != null && condition.length() > 0 ){
            	DefaultRuntimeValueProviderImpl defaultRVP = new DefaultRuntimeValueProviderImpl();
            	
            	for( j = rds.length - 1; j >= 0; j -- ){
            		// the condition sees the whole resource value of every resource
        			defaultRVP.put(rds[j].getAdminResource(), rds[j].getResourceValues());
            	}
            	RuntimeValueProvider myRVP = defaultRVP;
            	
                if ( !evaluateCondition(condition, myRVP)) {
                	continue;
                }
            }
			
            retValue = true;
            
			// The permission's attribute set is compared with the ids of the requested attrs. A
			// shared id denies access outright and stops the loop, even if another permission
			// would have granted. For example, with permission attrs {"x"} and requested attrs
			// [x], the result is false.
			if (hasCommonElement(p.getAttrs(), attrs) == true) {
				retValue = false;
				
				break;
			}
		}
		
		return retValue;
	}

	/** 
     * {@inheritDoc}
	 * 
	 */
    public GUID[] getVisibleDomains() 
	    throws UnexpectedDataStoreException {
        
        return getVisibleDomains(null);
    }
    
    public GUID[] getVisibleDomains(String resourceName)
	    throws UnexpectedDataStoreException {
		GUID[] retValue = new GUID[0];
		GUID principalID = ((RSAPrincipal) SecurityContext.getCurrentPrincipal()).getGuid();
		
		if (principalID == null) {
			return retValue;
		}
		
        // The DAO returns a domain collection that is copied into a GUID array; the zero-length
        // retValue only supplies the element type.
        retValue = roleDAO.getDomains(principalID, resourceName).getDomains().toArray(retValue);
        
	    if (trace.isEnabled(Level.VERBOSE)) {
	            trace.log(Level.VERBOSE,
	                    "GET_VISIBLE_DOMAIN",
	                    "DOMAINS_RETURN",
	                    "PERMISSION_EXIST",
	                    "Resource name = " + resourceName,
	                    "Principal ID = " + (principalID == null ? "null" : ((IMSGUID) principalID).getId()));
	    }
		return retValue;
    }
    
	/** 
     * {@inheritDoc}
	 * 
	 */
    public GUID[] filterVisibleDomains(final String adminResource, GUID[] allDomains) 
	    throws UnexpectedDataStoreException {
        
        // The anonymous Conditional resolves the READ permission type on adminResource once in its
        // initializer and reuses it for every role and domain pair.
        GUID[] retValue = filter(allDomains, new Conditional(){
            private PermissionType viewPerm;
            
            {
                viewPerm = IMSPermissionType.getPermissionType("READ", new String[] {adminResource});
            }
            
            public boolean isSatisfied(RTAdminRole role, String domainID) {
                return role.isSuperAdmin() ||
                        (role.getSecurityDomains() != null &&
                                role.getSecurityDomains().contains(domainID) && // the given security domain is visible
                                role.getPermissions() != null &&
                                role.getPermissions().containsKey(viewPerm)); // has "read" on adminResource
            }
        });
	    if (trace.isEnabled(Level.VERBOSE)) {
	            trace.log(Level.VERBOSE,
	                    "filterVisibileDomains",
	                    "Resource = " + adminResource,
	                    "Domains  = " + allDomains,
	                    "Filtered = " + retValue);
	    }
    	return retValue;
    }
    
	/** 
     * {@inheritDoc}
	 * 
	 */
    public GUID[] filterVisibleDomains(final String adminResource, final GUID identitySource, GUID[] allDomains) 
            throws UnexpectedDataStoreException {
        
        // Works like the two-argument version, but a non-super-admin role must also list this
        // identity source's id among its identity sources.
        GUID[] retValue = filter(allDomains, new Conditional(){
            private PermissionType viewPerm;
            private String isId;
            
            {
                viewPerm = IMSPermissionType.getPermissionType("READ", new String[] {adminResource});
                isId = identitySource.getId();
            }
            
            public boolean isSatisfied(RTAdminRole role, String domainID) {
                return role.isSuperAdmin() ||
                        (role.getSecurityDomains() != null &&
                                role.getSecurityDomains().contains(domainID) && // the given security domain is visible
                                role.getIdentitySources() != null &&
                                role.getIdentitySources().contains(isId) && // the given identity source is visible
                                role.getPermissions() != null &&
                                role.getPermissions().containsKey(viewPerm)); // has READ on adminResource
            }
        });
        
	    if (trace.isEnabled(Level.VERBOSE)) {
	            trace.log(Level.VERBOSE,
	                    "filterVisibileDomains",
	                    "Resource = " + adminResource,
	                    "IS = " + identitySource,
	                    "Domains  = " + allDomains,
	                    "Filtered = " + retValue);
	    }
        return retValue;
    }
    
    /** 
     * {@inheritDoc}
	 * 
	 */
	public GUID[] filterVisibleAttributes(String adminResource,
			GUID identitySource, GUID securityDomain, GUID[] allAttributes)
		throws UnexpectedDataStoreException {
		ResourceData rd = new ResourceData();
		
        rd.setAdminResource(adminResource);
        rd.setIdentitySource(identitySource);
        rd.setSecurityDomain(securityDomain);
		
		// Visibility is filtering by the READ action on a single resource that names the domain
		// and identity source.
		return filterAttributes("READ", rd, allAttributes);
	}

    /** 
     * {@inheritDoc}
	 * 
	 */
	public Set<IdentifiableDomainObject> filterVisibleAttributes(String adminResource,
			GUID identitySource, GUID securityDomain, Set<IdentifiableDomainObject> allAttributes)
		throws UnexpectedDataStoreException {
		ResourceData rd = new ResourceData();
		
        rd.setAdminResource(adminResource);
        rd.setIdentitySource(identitySource);
        rd.setSecurityDomain(securityDomain);
        
		return filterAttributes("READ", rd, allAttributes);
	}

    /** 
     * {@inheritDoc}
     * 
     */
    public GUID[] filterAttributes(String action, ResourceData rd, GUID[] allAttributes)
            throws UnexpectedDataStoreException {
        
        // LinkedHashSet keeps the input order, so the array returned below lists the surviving
        // GUIDs in their original order.
        Set<IdentifiableDomainObject> tmpSet = new LinkedHashSet<IdentifiableDomainObject>(allAttributes.length);
        
        for (GUID g : allAttributes) {
            tmpSet.add(new GuidContainer(g));
        }
        
        tmpSet = filterAttributes(action, rd, tmpSet);
        
        GUID[] retValue = new GUID[tmpSet.size()];
        int pos = 0;
        
        for (IdentifiableDomainObject o : tmpSet) {
            retValue[pos ++] = o.getGuid();
        }
        return retValue;
    }
    
	/** 
     * {@inheritDoc}
	 * 
	 */
    public Set<IdentifiableDomainObject> filterAttributes(String action, ResourceData rd, Set<IdentifiableDomainObject> allAttributes)
            throws UnexpectedDataStoreException {
		
        // The system subject gets the input set back unchanged, as the same instance.
        if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
            return allAttributes;
        }
		GUID userGUID = ((RSAPrincipal) SecurityContext
				.getCurrentPrincipal()).getGuid();
		boolean isGranted = false;
		DefaultRuntimeValueProviderImpl
				protectedResourceRVP = null;

		Set<IdentifiableDomainObject> retValue = new LinkedHashSet<IdentifiableDomainObject>(allAttributes.size());
		
		if (userGUID == null) {
			return retValue;
		}
		
		// Unlike checkAccess, this always uses the cache-backed roles, whatever the refresh
		// period.
		List roles = getRoles(userGUID);
		PermissionType perm;
		String securityDomainID, identitySourceID;
		
		perm = IMSPermissionType.getPermissionType(
				action,
				new String[] { rd.getAdminResource() });
		// The ResourceData must carry both a security domain and an identity source; their ids are
		// compared against each role's scope sets.
		securityDomainID = rd.getSecurityDomain().getId();
		identitySourceID = rd.getIdentitySource().getId();
		
		Set<String> allowedGuids = new HashSet<String>();
		
		for (Iterator it = roles.iterator(); it.hasNext();) {
			RTAdminRole r = (RTAdminRole) it.next();
			boolean domainMatch = false;
			RTPermission p;
			String condition;

			// Any super-admin role returns the whole input at once, even if earlier roles were
			// already examined.
			if (r.isSuperAdmin() == true) {
				return allAttributes;
			} else {
				if (r.getPermissions() != null) {
					p = (RTPermission) r.getPermissions().get(perm);
				} else {
					p = null;
				}
			}

			if (p == null) {
				continue;
			}
			// A role counts only when both the domain id and the identity source id are in its
			// scope.
			domainMatch = ((r.getSecurityDomains() != null && r
					.getSecurityDomains().contains(securityDomainID)) && (r
					.getIdentitySources() != null && r.getIdentitySources()
					.contains(identitySourceID)));
			if (domainMatch == false) {
				continue;
			}
			condition = p.getCondition();
			if (condition != null && condition.length() > 0) {
				// The value provider is built lazily, once per call, and shared by every
				// conditional permission that follows.
				if (protectedResourceRVP == null) {
					protectedResourceRVP = new DefaultRuntimeValueProviderImpl();
					protectedResourceRVP.put(
							rd.getAdminResource(),
							rd.getResourceValues());
				}
				
				if (evaluateCondition(condition, protectedResourceRVP) == false) {
					continue;
				}
			}
			
			// Attribute ids from every granting permission are merged into one set.
			if (p.getAttrs() != null) {
				allowedGuids.addAll(p.getAttrs());
			}
			isGranted = true;
		}
		
		// If no role granted, the result is empty. If roles granted but none listed attributes,
		// the input is returned whole. Otherwise an attribute is kept only when its id is not in
		// the merged set, and attributes without a GUID are dropped. For example, with the set
		// {"a1"} and inputs a1 and a2, only a2 remains. The trace below runs only in this last
		// case.
		if (isGranted == false) {
			return retValue;
		} else {
			if (allowedGuids.size() == 0) {
				return allAttributes;
			} else {
				for(IdentifiableDomainObject idoObj: allAttributes){
					GUID attGuid = idoObj.getGuid();
					
					if (attGuid == null) {
						continue;
					}
					
					if (allowedGuids.contains(attGuid.getId())) {
						continue;
					}
					retValue.add(idoObj);
				}
			}
		}
		
	    if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE,
                    "filterAttributes",
                    "Action = " + action,
                    "ResourceData = " + rd,
                    "Attributes  = " + allAttributes,
                    "Accessible = " + retValue);
	    }
		return retValue;
	}
    
	/**
	 * Returns the input array itself for the system subject, an empty array for a principal
	 * without a GUID, and otherwise a new array.
	 */
	private GUID[] filter(GUID[] allAttributes, final Conditional conditional) {
        if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
            return allAttributes;
        }	    
		GUID guid = ((RSAPrincipal) SecurityContext
				.getCurrentPrincipal()).getGuid();
		GUID[] retValue = allAttributes;

		if (guid == null) {
			retValue = new GUID[0];
		} else {
		    List roles = getRoles(guid);
		    
			List visibleAttributes = new ArrayList(allAttributes.length);
			
			// The walk runs from the last element to the first, so the result comes out reversed.
			// For example, [A, B, C] with every element visible becomes [C, B, A]. A principal
			// with no roles sees nothing.
			for (int i = allAttributes.length - 1; i >= 0; i --) {
				RTAdminRole r;
				boolean isAllowed = false;
				
				for (Iterator it = roles.iterator(); it.hasNext();) {
					r = (RTAdminRole) it.next();
	                if (conditional.isSatisfied(r, allAttributes[i].getId())) {
	                	isAllowed = true;
	                	break;
	                } else {
	                	isAllowed = false;
	                }
	            }
				
				if (isAllowed == true) {
					visibleAttributes.add(allAttributes[i]);
				}
			}
			
			retValue = (GUID[]) visibleAttributes.toArray(new GUID[0]);
		}
		
		return retValue;
	}
    
	/** 
	 * @param roleDAO
	 *            The roleDAO to set.
	 */
	public void setPermissionAccess(RTAdminRoleAccess roleDAO) {
		this.roleDAO = roleDAO;
	}
	
	/**
	 * Matches by id string: p holds ids and each GUID in g is reduced with getId. A null or empty
	 * argument on either side counts as no overlap.
	 */
	private boolean hasCommonElement(Set p, GUID[] g) {
		boolean retValue = false;
		
		if (g == null || g.length == 0) {
			return false;
		}
		
		if (p == null || p.size() == 0) {
			return false;
		}
		
		for (int i = 0; i < g.length; i ++) {
			if (p.contains(g[i].getId()) == true) {
				retValue = true;
				
				break;
			}
		}
		
		return retValue;
	}

	/** 
	 * @param roleCache The roleCache to set.
	 */
	public void setAdminRoleCache(IMSCacheManager roleCache) {
		this.adminRoleCache = roleCache;
	}
	
	/** 
	 * @param conditionCache The condition cache to set.
	 */
	public void setConditionCache(IMSCacheManager conditionCache) {
		this.conditionCache = conditionCache;
	}

	/**
     * {@inheritDoc}
     * 
     */
	public boolean isAdmin() {
        if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
            return true;
        }
        
		RSAPrincipal user = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
		
		if(user == null){
			return false;
		}
		
		GUID guid = user.getGuid();
		
		if(guid == null){
			return false;
		}
		
		// Having at least one runtime admin role, of any kind, makes the caller an admin.
		return getRoles(guid).size() > 0;
	}

    /**
     * The logged-in principal is the given one when their guids are equal.
     */
    public boolean isPrincipal(GUID principal) {
        RSAPrincipal user = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        return user != null && user.getGuid() != null && user.getGuid().equals(principal);
    }

    public boolean isSystemOrSuperAdmin() {
        if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
            return true;
        }
        
        RSAPrincipal user = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        
        if(user == null){
            return false;
        }
        
        GUID guid = user.getGuid();
        
        if(guid == null){
            return false;
        }
        
        List roles = getRoles(guid);
        
        // Scans the roles from the end and returns on the first super-admin role found.
        for (int i = roles.size() - 1; i >= 0; i --) {
            RTAdminRole role = (RTAdminRole) roles.get(i);
            
            if (role.isSuperAdmin()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Looks for permissions matching the given action on the given resources in the roles
     * whose scope covers those resources and returns the RTPermissions found.
     * @param roles
     * @param action
     * @param rds
     * @return List&lt;RTPermission&gt;
     */
    private List<RTPermission> findMatchedPermissions(List roles, String action, ResourceData[] rds) {

        List<RTPermission> retValue = new ArrayList<RTPermission>();

        if (roles == null || rds.length < 1) {
            return retValue;
        }

        Map permsMap;
        RTPermission currentPerm;
        
        // One resource gives a single-resource permission type. With two or more, the type
        // combines the admin resource names of rds[0] and rds[1], and any further resources are
        // used only in the scope check.
        boolean isLinkScopeCheck = (rds.length == 1);

        boolean[] isPoG = new boolean[rds.length];

        // PRINCIPAL and GROUP resources are the only ones whose identity source must also be
        // within the role's scope.
        for (int i = rds.length - 1; i >= 0; i--) {
            isPoG[i] = "PRINCIPAL".equals(rds[i].getAdminResource())
                    || "GROUP".equals(rds[i].getAdminResource());
        }

        PermissionType perm = IMSPermissionType.getPermissionType(
                action, rds[0].getAdminResource(), (isLinkScopeCheck ? null : rds[1].getAdminResource()));

        int nRole = roles.size();
        RTAdminRole currentRole;

        for (int i = 0; i < nRole; i++) {

            currentRole = (RTAdminRole) roles.get(i);

            // A super-admin role replaces everything found so far with one fresh RTPermission and
            // ends the search, so roles after it are never looked at.
            if (currentRole.isSuperAdmin()) {
                // a super admin gets a single unrestricted permission
                retValue.clear();
                retValue.add(new RTPermission());
                break;
            }

            permsMap = currentRole.getPermissions();

            if (permsMap == null) {
                continue;
            }

            currentPerm = (RTPermission) permsMap.get(perm);

            if (currentPerm == null) {
                continue;
            }

            boolean inScope = true;

            // When the permission type limits domain and identity-source scope, only rds[0] is
            // checked; otherwise every resource must fall within the role's security domains. A
            // missing domain or identity source on a checked resource puts it out of scope,
            // because contains returns false for null.
            for (int j = 0; j < (perm.isLimitDomainAndISScopeRestriction() ? 1 : rds.length); j++) {
                if (!contains(currentRole.getSecurityDomains(), rds[j]
                        .getSecurityDomain())
                        || (isPoG[j] && !contains(currentRole
                                .getIdentitySources(), rds[j]
                                .getIdentitySource()))) {
                    // criterion not met, continue with the next role
                    inScope = false;
                    break;
                }
            }

            if (inScope) {
                retValue.add(currentPerm);
            }
        }

        return retValue;
    }

    private List getRoles(GUID guid) {
        List roles = null;
        
		try {
			// The cache signals a missing or stale entry by throwing. The handler then loads the
			// roles from roleDAO and stores them along with their role ids.
			roles = (List) adminRoleCache.get(guid.getId());
		} catch (IMSCacheEntryNeedsRefreshException e) {
			boolean updated = false;
			
			try {
				roles = roleDAO.getPrincipalRunTimeRoles(guid);
					
				String[] adminIds = new String[roles.size()];
				
				for (int i = 0; i < adminIds.length; i ++) {
					adminIds[i] = ((RTAdminRole) roles.get(i)).getId();
				}
					
				adminRoleCache.put(guid.getId(), roles, adminIds);
				updated = true;
			} finally {
				// If loading or storing fails, the pending cache update is cancelled before the
				// exception propagates, so the entry is not left mid-update.
				if (updated == false) {
					adminRoleCache.cancelUpdate(guid.getId());
				}
			}
		}
        return roles;
    }
    
    /**
     * Compares by id string, treating a null set or null GUID as not contained.
     */
    private boolean contains(Set set, GUID guid) {
        if(guid == null || set == null){
            return false;
        }
        else{
            return set.contains(guid.getId());
        }
    }    

    private boolean evaluateCondition(String condition, RuntimeValueProvider rvp) {
        boolean retValue = true;
        
        // An empty or null condition counts as satisfied.
        if (condition == null || condition.length() == 0) {
            return retValue;
        }
        
        Condition c = null;
        
        try {
        	c = (Condition) conditionCache.get(condition);
        } catch(IMSCacheEntryNeedsRefreshException e) {
        	try {
		        try {
		            c = conditionService.compile(condition);
		            conditionCache.put(condition, c);
		        } catch (InvalidConditionException e1) {
		            // an invalid condition never evaluates to true
		        	c = null;
		            auditLog.logSystemEvent(SystemActionKey.CONDITION_EVALUATION,
		                    Result.WARN, ReasonKey.INVALID_CONDITION_EXCEPTION,
		                    e1, condition);
		        }
        	} finally {
        		// The update is cancelled whenever no compiled condition came back, whether the
        		// text was invalid or compile or put threw. Nothing is then cached for that text.
        		if (c == null) {
        			conditionCache.cancelUpdate(condition);
        		}
        	}
        }
                
        // A condition that cannot be compiled evaluates to false, so its permission never grants.
        if (c != null) {
        	retValue = c.evaluate(rvp, false);
        } else {
        	retValue = false;
        }

        return retValue;
    }

	public void setConditionService(ConditionService conditionService) {
		this.conditionService = conditionService;
	}

    /**
     * {@inheritDoc}
     */
    public void setConfigurationService(ConfigurationService configuration) {
    }
}
