/*
 * Manages administrative roles: creating, updating, deleting, reading and searching them, and
 * linking them to principals. Each write path first normalizes and validates the role, then checks
 * the caller's ADMIN_ROLE access in the role's security domain. It then applies the scope and
 * permission rules and confirms that the caller's own roles cover what is being granted. Only
 * after that does it persist through roleDAL and write an audit entry. Converted roles are cached
 * in roleCache by GUID id, and rtCache is flushed for affected roles or principals after each
 * change. All collaborators arrive through setters and must be injected before any public method
 * runs.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AdminRoleBase;
import com.rsa.ims.admin.AdminRoleConverter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IMSPermissionType;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Permission;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.AdminRoleAccess;
import com.rsa.ims.admin.dal.AdminRoleAccessDTO;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.condition.AttributeDataTypes;
import com.rsa.ims.condition.Condition;
import com.rsa.ims.condition.ConditionService;
import com.rsa.ims.condition.InvalidConditionException;
import com.rsa.ims.condition.ScopeComparisonException;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdminRoleAdministrationImpl implements AdminRoleAdministration {

	/**
	 * Every admin event logged through this field returns a boolean; wherever that result is
	 * checked, false becomes an AuditLogFailureException in place of the normal outcome.
	 */
	private AuditLog auditLog = AuditLogFactory.getLog(AdminRoleAdministrationImpl.class);
	private static TraceLog trace = TraceLog.getTraceLogger(AdminRoleAdministrationImpl.class);	

	private IdentitySourceAdministration isAdmin = null;
	
	public void setIdentitySourceAdministration(IdentitySourceAdministration isAdmin) {
		this.isAdmin = isAdmin;
	}

	private GroupAdministration groupAdmin = null;
	
	public void setGroupAdministration(GroupAdministration groupAdmin) {
		this.groupAdmin = groupAdmin;
	}
	
	private SecurityDomainAdministration securityDomainAdmin = null;
	
	public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdmin) {
		this.securityDomainAdmin = securityDomainAdmin;
	}
	
	private AdminRoleAccess roleDAL = null;
	
	public void setAdminRoleAccess(AdminRoleAccess roleDAL) {
		this.roleDAL = roleDAL;
	}
	
	private Authorization authorization = null;
	
	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}

	private CoreValidator validator = null;
	
	public void setValidator(CoreValidator validator) {
		this.validator = validator;
	}

	private PrincipalAdministration principalAdmin = null;
	
	public void setPrincipalAdministration(
			PrincipalAdministration principalAdmin) {
		this.principalAdmin = principalAdmin;
	}

	/**
	 * Keyed by the role GUID's id string; trustedLookup fills it on a miss, and flushCache or
	 * flushCaches evict from it after every change.
	 */
	private IMSCacheManager roleCache = null;

	public void setAdminRoleCache(IMSCacheManager roleCache) {
		this.roleCache = roleCache;
	}
	
	/**
	 * Flushed per principal id after link or unlink, per role id group after a role change, and
	 * entirely after bulk deletes.
	 */
	private IMSCacheManager rtCache = null;

	/**
	 * Compiles restriction conditions and decides whether one condition's scope covers another;
	 * used by checkCondition and compareCondition.
	 */
	private ConditionService scopeEval;
	
	private AttributeDefinitionAdministration attributeAdmin;
		
	final public static int MAX_NAME_LENGTH = 100;

	final public static int MAX_DESCRIPTION_LENGTH = 255;

	final public static int MAX_CONDITION_LENGTH = 950;
	
	public void setRuntimeCache(IMSCacheManager rtCache) {
		this.rtCache = rtCache;
	}

	/**
	 * Empties both caches unconditionally, the same effect flushCache(null) has internally.
	 */
	public void flushCaches() {
		rtCache.flushAll();
		roleCache.flushAll();
	}

	public void setConditionService(ConditionService scopeEval) {
		this.scopeEval = scopeEval;
	}

	public void setAttributeDefinitionAdministration(AttributeDefinitionAdministration attributeAdmin) {
		this.attributeAdmin = attributeAdmin;
	}

	/**
	 * Checks run in a fixed order: argument normalization, access, duplicates, attribute
	 * exclusions, domain scope pruning and containment, identity sources, conditions, then
	 * delegation. Any failure throws before anything is persisted or logged as a success.
	 */
	public GUID add(AdminRole role) throws DuplicateDataException,
			InvalidArgumentException, InsufficientPrivilegeException {

		checkArguments(role);

		checkAccess("CREATE", role, AdminActionKey.CREATE_ADMIN_ROLE);
		
		checkDuplicateRule(role);

		checkAttributeRestrictionRule(role);

		Map sdRelations = null;
		try {
			// A missing security domain is reported to the caller as an invalid argument rather
			// than as DataNotFoundException, which add does not declare.
			sdRelations = getSDRelations(role.getSecurityDomain());

		} catch (DataNotFoundException e) {
			throw new InvalidArgumentException("The security domain does not exist.", 
					"ADMIN_ROLE_SECURITYDOMAIN_REQUIRED", new String[]{role.getSecurityDomain().getTypedGuid()});
		}
		
		// Pruning nested scope domains mutates the role, so the DTO converted below and the audit
		// record both carry the reduced scope.
		removeDuplicateDomain(role, sdRelations);
		
		checkDomainRule(role, sdRelations);

		checkISRestriction(role);

		AdminRoleAccessDTO dto = AdminRoleConverter.convert(role);
		
		AttributeTypes atm = getAttributeMap(role.getSecurityDomain());
		
		// Conditions that are null or blank contribute an empty set; otherwise the referenced
		// variable names of both restrictions are turned into attribute GUIDs and merged, so the
		// DTO records every attribute either restriction refers to.
		Set restrictedAttributes = atm.getAttributeGuid(checkCondition(role.getGroupRestriction(), atm));

		restrictedAttributes.addAll(atm.getAttributeGuid(checkCondition(role.getPrincipalRestriction(), atm)));
		
		dto.setConditionReferencedAttributes(restrictedAttributes);

		// For a new role every permission is checked, and only the caller's delegable roles count
		// toward covering them.
		checkDelegationRule(role, sdRelations);

		GUID guid = null;
		
		dto.setLastModifiedBy(AdminRoleAdministrationImpl.getAdminName());
		dto.setLastModifiedOn(new Date());
		
		guid = roleDAL.addAdminRole(dto);

		// The generated key is written back onto the caller's role object before logging, so the
		// audit details include it.
		role.setKey(guid);
		log(AdminActionKey.CREATE_ADMIN_ROLE, role);

		return guid;

	}

	/**
	 * Unlike update, delete never re-checks the row version; the role is read through the cache
	 * without an access check and is authorized afterward.
	 */
	public void delete(GUID guid) throws ConcurrentUpdateException,
			DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException {
		AdminRole role = trustedLookup(guid);
		
		checkAccess("DELETE", role, AdminActionKey.DELETE_ADMIN_ROLE); 
		
		// Super admin roles are rejected only after the DELETE access check, so an unauthorized
		// caller gets an access failure first.
		if (role.isSuperAdminRole()) {
			throw new InvalidArgumentException("Trying to delete a super admin role", 
		 		"ADMIN_ROLE_ILLEGAL_SUPER_ADMIN_ROLE_OPERATION");	
		}

		// The caller must hold privileges at least as broad as the role being removed;
		// delegability is not required here.
		checkOverviewRule(role, getSDRelations(role.getSecurityDomain()));

		// The member list is read before deleteRole so the former members are still known;
		// afterwards each one with no remaining role has its administrator flag cleared.
		List roleUsers = roleDAL.getRoleUsers(guid);
		
		roleDAL.deleteRole(guid);
		
		flushCache(guid);
				
		log(AdminActionKey.DELETE_ADMIN_ROLE, role);		
		
		for (int i = 0; i < roleUsers.size(); i++) {
			GUID user = (GUID)roleUsers.get(i);
			if (roleDAL.countUserRoles(user) == 0) {
				principalAdmin.trustedSetAdministratorFlag(user, false);
			}
		}
	}

	/**
	 * Validation runs against the incoming role. The stored copy is then fetched to guard super
	 * admin status, row version and a change of owning domain. Delegation is checked only for
	 * permissions that are new or whose scope changed.
	 */
	public void update(AdminRole role) throws ConcurrentUpdateException,
			DuplicateDataException, InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException {

		checkArguments(role);

		checkAccess("UPDATE", role, AdminActionKey.UPDATE_ADMIN_ROLE);
		
		checkDuplicateRule(role);

		checkAttributeRestrictionRule(role);

		checkISRestriction(role);

		// A missing domain propagates here as DataNotFoundException, which update declares,
		// although checkArguments has already rejected a domain that trustedLookup cannot find.
		Map sdRelations = getSDRelations(role.getSecurityDomain());
		
		removeDuplicateDomain(role, sdRelations);

		checkDomainRule(role, sdRelations);

		AdminRoleAccessDTO dto = AdminRoleConverter.convert(role);
		
		AttributeTypes atm = getAttributeMap(role.getSecurityDomain());
		
		Set restrictedAttributes = atm.getAttributeGuid(checkCondition(role.getGroupRestriction(), atm));

		restrictedAttributes.addAll(atm.getAttributeGuid(checkCondition(role.getPrincipalRestriction(), atm)));
		
		dto.setConditionReferencedAttributes(restrictedAttributes);
		
		// The stored role may come from roleCache; the flush that follows evicts it so later reads
		// reload from the data store.
		AdminRole tempRole = trustedLookup(role.getKey());
		
		flushCache(role.getKey());

		// The incoming role cannot be a super admin role because checkArguments rejects that, so
		// this blocks any edit whose stored role is a super admin role.
		if (tempRole.isSuperAdminRole() || tempRole.isSuperAdminRole() != role.isSuperAdminRole()) {
			throw new InvalidArgumentException("Trying to modify a super admin role", 
				"ADMIN_ROLE_ILLEGAL_SUPER_ADMIN_ROLE_OPERATION");		
		}
		
		// Optimistic locking: a caller holding an older copy, for example row version 3 against a
		// stored 4, gets ConcurrentUpdateException.
		if (tempRole.getRowVersion() != role.getRowVersion()) {
			throw new ConcurrentUpdateException("The admin role is stale. " +
					"Please refresh before updating", "CONCURRENT_UPDATE_ROW_VERSION");
		}

		// Moving a role to another domain needs UPDATE on the old domain as well; the earlier
		// check used the new domain.
		if (!tempRole.getSecurityDomain().equals(role.getSecurityDomain())) {
			checkAccess("UPDATE", tempRole, AdminActionKey.UPDATE_ADMIN_ROLE);
		}
		// The overview check is made against the stored role, using the relations of the new
		// domain's realm.
		checkOverviewRule(tempRole, sdRelations);

		checkDelegationRule(role, tempRole, sdRelations);

		try {
			dto.setLastModifiedBy(AdminRoleAdministrationImpl.getAdminName());
			dto.setLastModifiedOn(new Date());
			roleDAL.updateRole(dto);
			log(AdminActionKey.UPDATE_ADMIN_ROLE, role);

		} finally {
			// The cache entry is flushed even when the data store update or the audit log fails,
			// so a partly applied change is never served from cache.
			flushCache(role.getKey());
		}
	}

	public AdminRole lookup(GUID guid) throws InsufficientPrivilegeException,
	DataNotFoundException {

		AdminRole tempRole = trustedLookup(guid); 
		
		checkAccess("READ", tempRole, AdminActionKey.READ_ADMIN_ROLE);

		// Hands back the result of AdminRole.deepCopy instead of the instance held in roleCache.
		return AdminRole.deepCopy(tempRole);
	}

	/**
	 * Reads a role with no access check. Callers in this class authorize the result themselves or
	 * use it only for internal rule checks.
	 */
	private AdminRole trustedLookup(GUID guid) throws DataNotFoundException {
		
		AdminRole tempRole = null;
		
		try {
			// A miss or stale entry surfaces as IMSCacheEntryNeedsRefreshException, which triggers
			// the load from the data store below.
			tempRole = (AdminRole)roleCache.get(guid.getId());

		} catch (IMSCacheEntryNeedsRefreshException e) {
			try {
				tempRole = AdminRoleConverter.convert(roleDAL.lookupRole(guid));
			
				roleCache.put(guid.getId(), tempRole);
				
			} finally {
				// When lookupRole throws or nothing was loaded, cancelUpdate ends the refresh
				// begun by the failed get without a put; the exception still propagates.
				if ( tempRole == null ) {					
					roleCache.cancelUpdate(guid.getId());				
				}
			}
		}
		
		return tempRole;
	}
		

	/**
	 * Builds the list of roles held by a principal that the caller may see. Roles the caller
	 * cannot read, or that vanish between listing and loading, are skipped with a verbose trace
	 * rather than failing the call.
	 */
	public AdminRole[] getAdminRolesForPrincipal(GUID principalGuid) throws DataNotFoundException {
		List roles = new LinkedList();

		RSAPrincipal callerPrincipal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
		
		Principal requestedPrincipal = principalAdmin.trustedLookup(principalGuid);
		GUID principalId = requestedPrincipal.getGuid();

		// When callers ask for their own roles, the READ check is bypassed entirely;
		// checkBroaderPermissions relies on this when it loads the current admin's roles.
		boolean adminGetOwnRoles = principalId.equals(callerPrincipal.getGuid()); 
		
		Iterator i = roleDAL.getUserRoles(principalId).iterator();

		while (i.hasNext()) {
			GUID roleId = (GUID) i.next();
			try {
				AdminRole role = trustedLookup(roleId);

				// checkAccess returns true or throws, so a denied role reaches the
				// InsufficientPrivilegeException handler below and is simply left out.
				if (adminGetOwnRoles || 
						checkAccess("READ", role, AdminActionKey.READ_ADMIN_ROLE)) {
					roles.add( AdminRole.deepCopy(role));
				}

			} catch (InsufficientPrivilegeException e) {
				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(Level.VERBOSE, "getAdminRoles for principal="
							+ principalGuid + "resulted in insufficient privilege on fetching a role", e);
				}
			} catch (DataNotFoundException e) {
				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(
							Level.VERBOSE,
							"getAdminRoles for principal="
									+ principalGuid
									+ "resulted in DataNotFoundException for a role. Most likely a delete occur after read",
							e);
				}
			}
		}

		AdminRole[] result = new AdminRole[roles.size()];
		return (AdminRole[]) roles.toArray(result);
	}

	/**
	 * The role itself is read without an access check, while each member goes through
	 * principalAdmin.lookup, so members the caller cannot read are silently omitted.
	 */
	public Principal[] getPrincipalsWithAdminRole(GUID roleId) throws DataNotFoundException {
	
		AdminRole role = trustedLookup(roleId);
		
		List users = roleDAL.getRoleUsers(roleId);

		GUID rootSecurityDomain = null;

		List principals = new LinkedList();
		
		RealmPrincipal caller = (RealmPrincipal)SecurityContext.getCallerPrincipal(RealmPrincipal.class);
		if (caller != null) {
			rootSecurityDomain = caller.getGuid();
		}

		Iterator i = users.iterator();

		while (i.hasNext()) {
			GUID userId = (GUID) i.next();
			try {
				Principal user = principalAdmin.lookup(userId);

				// Members of ordinary roles are returned as long as they are readable; the realm
				// filter below applies only to super admin roles.
				if (!role.isSuperAdminRole()) {
						principals.add(user);
						continue;
					}
				// With no realm principal on the caller, super admin role members are not filtered
				// by realm.
				if (rootSecurityDomain == null) {
					principals.add(user);
					continue;					
				}

				// A super admin role member is listed only when the root of the member's security
				// domain equals the caller's realm GUID.
				if (rootSecurityDomain.equals(
						securityDomainAdmin.getSecurityDomainRootId(
								user.getSecurityDomain()))) {
					principals.add(user);
				}
			} catch (InsufficientPrivilegeException e) {
				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(Level.VERBOSE, "getPrincipalsWithAdminRole for role="
							+ roleId + "resulted in insufficient privilege on fetching a principal", e);
				}				
			} catch (DataNotFoundException e) {
				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(
							Level.VERBOSE,
							"getPrincipalsWithAdminRole for role="
							+ roleId
							+ "resulted in DataNotFoundException for a principal",
							e);
				}				
			}
		}

		Principal result[] = new Principal[principals.size()];
		return (Principal[]) principals.toArray(result);
	}

	public boolean hasAdminRoles(GUID principalGuid) throws DataNotFoundException {
		return roleDAL.countUserRoles(principalGuid) > 0;
	}


	/**
	 * All roles and principals are loaded first, so an unknown id aborts before any link is
	 * written. Role i and principal i in the fetched arrays line up with the input ids by index.
	 */
	public void linkPrincipals(GUID[] roleIds, GUID[] principalIds, boolean ignoreDuplicates)
			throws InsufficientPrivilegeException, DataNotFoundException,
			DuplicateDataException, InvalidArgumentException {

		AdminRole[] roles = fetchAdminRoles(roleIds);
		Principal[] principals = fetchPrincipals(principalIds);

		// Linking requires every role and principal to share a realm, and the caller needs
		// LINK_UNLINK on each pair.
		checkAssociatePermissions(roles, principals);

		// Entries given as DNGUID are registered as principals first, and the resulting GUID
		// replaces the entry in the caller's array.
		for (int i = 0; i < principalIds.length; i++) {
			if (principalIds[i] instanceof DNGUID ) {				
				try {
					principalIds[i] = principalAdmin.register(null, null, principalIds[i]);
				} catch (ConcurrentUpdateException e) {
					throw new InvalidArgumentException(e);
				}
			}
		}

		// Each principal is linked to every role. A duplicate link is either skipped or rethrown;
		// a rethrown duplicate ends the loop, and links already written in it stay written.
		for (int i = 0; i < principalIds.length; i++) {
			boolean success = false;

			for (int j = 0; j < roleIds.length; j++) {
				try {
					roleDAL.linkRolePrincipal(roleIds[j], principalIds[i]);
					
					logAssociateEvents(AdminActionKey.LINK_PRINCIPAL_ADMIN_ROLE, roles[j], principals[i]);

					success = true;

				} catch (DuplicateDataException c) {
					if (!ignoreDuplicates) {
						throw c;
					}
				}
			}
			// The runtime cache entry and administrator flag are touched only when at least one
			// new link was made for that principal.
			if (success) {
				rtCache.flushEntry(principalIds[i].getId());
				principalAdmin.trustedSetAdministratorFlag(principalIds[i], true);
			}
		}
	}


	/**
	 * Same loop shape as linkPrincipals, except that roles and principals may come from different
	 * realms; that case is only traced.
	 */
	public void unlinkPrincipals(GUID[] roleIds, GUID[] principalIds, boolean ignoreNotFound)
			throws InsufficientPrivilegeException, DataNotFoundException {

		AdminRole[] roles = fetchAdminRoles(roleIds);
		Principal[] principals = fetchPrincipals(principalIds);

		try {
			checkAssociatePermissions(roles, principals, false);
		} catch (InvalidArgumentException e) {
			trace.log(Level.VERBOSE, "unlinkPrincipals attempted on roles " +
			"and principals that are not in the same realm", e);
		}

		for (int i = 0; i < principals.length; i++) {
			boolean success = false;

			for (int j = 0; j < roleIds.length; j++) {
				try {
					// The resolved principal's GUID is used rather than the input id, so unlinking
					// works on the key that fetchPrincipals returned.
					roleDAL.unlinkRolePrincipal(roleIds[j], principals[i].getGuid());
				
					logAssociateEvents(AdminActionKey.UNLINK_PRINCIPAL_ADMIN_ROLE, roles[j], principals[i]);

					success = true;
				} catch (DataNotFoundException e) {
					if (!ignoreNotFound) {
						throw e;
					}
				}
			}
			
			// After any successful unlink, the administrator flag is cleared only when the
			// principal has no roles left at all.
			if (success) {
				rtCache.flushEntry(principals[i].getGuid().getId());					
				if (roleDAL.countUserRoles(principals[i].getGuid()) == 0) {
					principalAdmin.trustedSetAdministratorFlag(principals[i].getGuid(), false);
				}
			}
		}
	}

	/**
	 * Returns full role objects; lwSearch below runs the same search with lightweight DTOs and
	 * converts them to AdminRoleBase.
	 */
	public AdminRole[] search(GUID secDomain, Filter filter, int maxRows) {		
		List roles = searchRoles(secDomain, filter, false, maxRows);
		AdminRole[] result = new AdminRole[roles.size()];
		Iterator i = roles.iterator();
		int index = 0;
		while (i.hasNext()) {
			AdminRoleAccessDTO dto = (AdminRoleAccessDTO)i.next();
			result[index++] = AdminRoleConverter.convert(dto);			
		}
		return result;
	}

	public AdminRoleBase[] lwSearch(GUID secDomain, Filter filter, int maxRows) {
		List roles = searchRoles(secDomain, filter, true, maxRows);

		AdminRoleBase[] result = new AdminRoleBase[roles.size()];
		Iterator i = roles.iterator();
		int index = 0;
		while (i.hasNext()) {
			AdminRoleAccessDTO dto = (AdminRoleAccessDTO)i.next();
			result[index++] = AdminRoleConverter.convertToBase(dto);			
		}
		return result;
	}

	/**
	 * Restricted to system or super admin callers. A denied call is audited against a
	 * SecurityDomain built only from the root GUID, and that audit result is not checked.
	 */
	public List<GUID> search(GUID root, PermissionType[] principalScope, boolean optionale)
	throws InsufficientPrivilegeException, UnexpectedDataStoreException {

		if (!authorization.isSystemOrSuperAdmin()) {
			SecurityDomain sd = new SecurityDomain();
			sd.setKey(root);
			auditLog.logAdminEvent(
					AdminActionKey.READ_ADMIN_ROLE, 
					Result.FAIL, 
					ReasonKey.INSUFFICIENT_PRIVILEGE, 
					sd.getDomainObjectDetails(), null);			

			throw new InsufficientPrivilegeException(
					"Read all admin roles in security domain and its parents action is unauthorized");
		}

		return roleDAL.searchAdminRole(root, principalScope, optionale);
	}


	/**
	 * Searches the roles owned by secDomain's related domains that the caller may see. Domain ids
	 * are OR-ed into owner filters in batches, and results stop once maxRows is reached.
	 */
	private List<AdminRoleAccessDTO> searchRoles(GUID secDomain, Filter filter, 
			boolean lightweight, int maxRows) {

		// Relations are read without an access check; filterVisibleDomains then drops domains
		// whose ADMIN_ROLE resource the caller cannot see.
		Collection sdGuids = securityDomainAdmin.trustedGetRelations(secDomain);

		GUID[] domains = (GUID[])sdGuids.toArray(new GUID[0]);  

		domains = authorization.filterVisibleDomains("ADMIN_ROLE", domains);

		if (domains.length <= 0) {
			return Collections.emptyList();
		}

		// Roles with no OWNER_ID are included only when secDomain is top level and the caller has
		// READ on ADMIN_ROLE there; a missing domain yields an empty result.
		boolean shouldSearchTopLevel = false;
		try {
			SecurityDomain sd = securityDomainAdmin.trustedLookup(secDomain);
			ResourceData resourceData = new ResourceData("ADMIN_ROLE", sd.getKey()); 
			shouldSearchTopLevel = sd.isTopLevel() &&
				authorization.checkAccess("READ", resourceData);
		} catch (DataNotFoundException e) {
			return Collections.emptyList();
		}

		List roles = new LinkedList();

		int BATCH_SIZE = 20; 

		// Ceiling division: 45 visible domains give (45 + 19) / 20 = 3 batches of 20, 20 and 5
		// domains.
		int partitions = (domains.length + BATCH_SIZE - 1)/BATCH_SIZE;

		for (int i = 0; i < partitions; i++) {
			Filter sdFilter = Filter.not(Filter.empty());
			
			for (int k = i * BATCH_SIZE; k < (i+1) * BATCH_SIZE && k < domains.length; k++) {
				sdFilter = Filter.or(sdFilter, Filter.equal("OWNER_ID", domains[k].getId()));					
			}
			
			// Ownerless roles are added to the first batch only, so they are fetched once.
			if (i == 0 && shouldSearchTopLevel) {
				sdFilter = Filter.or(sdFilter, Filter.not(Filter.present("OWNER_ID")));					
			}
			
			// Each query asks only for the rows still needed; with maxRows 50 and 30 rows from the
			// first batch, the second batch requests 20.
			roles.addAll(roleDAL.searchAdminRole(Filter.and(filter, sdFilter), lightweight, maxRows - roles.size()));				
			
			if (roles.size() >= maxRows) {
				break;
			}			
		}

		return roles;
	}

	/**
	 * Every role in the domain's relations is verified before anything is deleted: the caller must
	 * cover it, and it must not be a super admin role. Only then does the data store delete run,
	 * followed by a full cache flush and administrator flag cleanup.
	 */
	public void deleteAdminRoles(GUID secDomain)
			throws ConcurrentUpdateException,
			InsufficientPrivilegeException, InvalidArgumentException {
		
		ResourceData resourceData = new ResourceData("ADMIN_ROLE", secDomain); 
		SecurityDomain sd = new SecurityDomain();
		sd.setKey(secDomain);

		if (!authorization.checkAccess("DELETE", resourceData)) {
			auditLog.logAdminEvent(
					AdminActionKey.DELETE_ADMIN_ROLE, 
					Result.FAIL, 
					ReasonKey.INSUFFICIENT_PRIVILEGE, 
					sd.getDomainObjectDetails(), null);			

			throw new InsufficientPrivilegeException(
					"Delete all admin role in security domain action unauthorized");
		}


		// Unlike searchRoles, this uses getRelations rather than trustedGetRelations; a missing
		// domain in getSDRelations below ends the call without deleting anything.
		Collection sdGuids = securityDomainAdmin.getRelations(secDomain);
		Filter deleteSD = Filter.empty();		
		int BATCH_SIZE = 25; 
		int counter = 0;

		Map sdRelations = null;
		try {
			sdRelations = getSDRelations(secDomain);
		} catch (DataNotFoundException e) {
			return;
		}
		
		// Domain ids are OR-ed together until the counter check triggers. Tracing it, the first
		// query covers 26 domains, later ones 25, and the last covers whatever remains.
		for (Iterator i = sdGuids.iterator(); i.hasNext();) {
			deleteSD = Filter.or(deleteSD, 
					Filter.equal("OWNER_ID", ((GUID)i.next()).getId()));

			if (counter >= BATCH_SIZE || !i.hasNext()) {
				Collection roles = roleDAL.searchAdminRole(deleteSD, false, Integer.MAX_VALUE);
				
				for (Iterator j = roles.iterator(); j.hasNext();) {
					AdminRole role = AdminRoleConverter.convert((AdminRoleAccessDTO)j.next());
					// Any role the caller's privileges do not cover, or any super admin role,
					// aborts the whole bulk delete before deleteAdminRoleInSecurityDomain runs.
					checkOverviewRule(role, sdRelations);
					if (role.isSuperAdminRole()) {
						throw new InvalidArgumentException("Trying to delete a super admin role", 
					 		"ADMIN_ROLE_ILLEGAL_SUPER_ADMIN_ROLE_OPERATION");	
					}
				}
				
				deleteSD = Filter.empty();
				counter = 0;
			}	
			counter++;
		}
		
		
		Set affectedPrincipal = roleDAL.deleteAdminRoleInSecurityDomain(secDomain);

		// A null id flushes both caches entirely, since an unknown number of roles and their
		// principals changed.
		flushCache(null);

		// Affected principals with no remaining roles lose the administrator flag; a principal
		// that no longer exists is ignored.
		for (Iterator i = affectedPrincipal.iterator(); i.hasNext();) {
			GUID user = (GUID) i.next();
			if (roleDAL.countUserRoles(user) == 0) {
				try {
					principalAdmin.trustedSetAdministratorFlag(user, false);
				} catch (DataNotFoundException e) {
					// ok to ignore this exception. The principal does not contain an admin role anymore 
				}
			}
		}		
	}

	/**
	 * The link path uses this overload, so realm mismatches are errors there.
	 */
	private void checkAssociatePermissions(AdminRole[] roles,
			Principal[] principals) throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException {
		checkAssociatePermissions(roles, principals, true);
	}

	/**
	 * Checks each role against each principal. The caller must cover the role's privileges, and
	 * LINK_UNLINK access is evaluated on the pair of resources. Optionally, the role's realm and
	 * the principal's realm must match.
	 */
	private void checkAssociatePermissions(AdminRole[] roles,
			Principal[] principals, boolean requireSameRealm) throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException {

		// An empty roles or principals array passes with no checks; the link loops then do nothing
		// either.
		if (roles.length <= 0 || principals.length <= 0) {
			return;
		}

		// The two resource entries are reused across iterations: entry 0 is updated with each
		// role's domain and entry 1 with each principal's domain, identity source and values.
		ResourceData[] resourceData = new ResourceData[2];
		resourceData[0] = new ResourceData("ADMIN_ROLE");
		resourceData[1] = new ResourceData("PRINCIPAL");
		
		Map sdRelations = null;

		for (int i = 0; i < roles.length; i++) {
			AdminRole role = roles[i];
			resourceData[0].setSecurityDomain(role.getSecurityDomain());

			GUID realm = null;
			if (role.getSecurityDomain() != null && 
					role.getSecurityDomain().getId() != null) {
				realm = securityDomainAdmin.getSecurityDomainRootId(role.getSecurityDomain());
			}

			// Domain relations are built once, from the first role whose realm is known, and
			// reused for every later role.
			if (sdRelations == null && realm != null) {
				sdRelations = getSDRelations(realm);
			}

			// If no role had a realm, sdRelations stays null and checkBroaderPermissions fails
			// unless the caller is system, holds a super admin role, or the role has no
			// permissions.
			checkOverviewRule(role, sdRelations);
			
			for (int j = 0; j < principals.length; j++) {
				Principal principal = principals[j];
				try {
					GUID rootSecurityDomain = securityDomainAdmin.getSecurityDomainRootId(
							principal.getSecurityDomain());

					// When a mismatch is allowed, it is traced here and the authorization check
					// still runs for the pair.
					if (realm != null && !realm.equals(rootSecurityDomain)) {
						if (requireSameRealm) {
							throw new InvalidArgumentException("All the admin roles and principals must be from the same realm",
									"ADMIN_ROLE_PRINCIPAL_REALM_DIFFERENT",
									new String[] {
										role.getName(), 
										role.getKey().toString(), 
										principal.getUserID(), 
										principal.getGuid().toString()});
						}
						trace.log(Level.VERBOSE, "unlinkPrincipals attempted on roles " +
								"and principals that are not in the same realm");
					}
					resourceData[1].setSecurityDomain(principal.getSecurityDomain());
					resourceData[1].setIdentitySource(principal.getIdentitySource());
					resourceData[1].setResourceValues(new PrincipalValues(principal));

				} catch (DataNotFoundException e) {
					// A principal whose domain root cannot be resolved is reported as a privilege
					// failure rather than a missing object.
					throw new InsufficientPrivilegeException("INSUFFICIENT_PRIVILEGE");
				}
					
				try {
					// A denial is audited under LINK_PRINCIPAL_ADMIN_ROLE for both link and unlink
					// calls; failure to write that audit entry outranks the privilege exception.
					if (!authorization.checkAccess("LINK_UNLINK", resourceData)) {
						if (!auditLog.logAdminEvent(
								AdminActionKey.LINK_PRINCIPAL_ADMIN_ROLE, 
								Result.FAIL, 
								ReasonKey.INSUFFICIENT_PRIVILEGE, 
								role.getDomainObjectDetails(), 
								principal.getDomainObjectDetails())) {
							throw new AuditLogFailureException();
						}
						throw new InsufficientPrivilegeException("Insufficient privilege to assign role to principal");
					}

				} catch (UnexpectedDataStoreException e) {
					trace.log(Level.VERBOSE, "Privilege check failed due to unexpected database exception", e);
					throw e;
				}
			}
		}
	}

	/**
	 * Maps every security domain in secDomain's realm to its parent id. Rule checks walk ancestors
	 * through this map by repeated get calls, and a walk ends when the map yields null.
	 */
	private Map<GUID, GUID> getSDRelations(GUID secDomain) throws DataNotFoundException {
		Map sdRelations = new HashMap();
		try {
			// Relations are collected from the realm root, so the map covers the whole realm, not
			// just secDomain's subtree.
			GUID ancestor = securityDomainAdmin.getSecurityDomainRootId(secDomain);  
			Collection sdGUIDs = securityDomainAdmin.trustedGetRelations(ancestor);

			for (Iterator iter = sdGUIDs.iterator(); iter.hasNext();) {
				SecurityDomain sd = securityDomainAdmin.trustedLookup((GUID)iter.next());
				sdRelations.put(sd.getKey(), sd.getParentId());
			}
			return sdRelations;
		} catch (DataNotFoundException e) {
			if (trace.isEnabled(Level.WARN)) {
				trace.log(Level.WARN, "Check of admin role parameters failed on lookup of security domain = " +
						secDomain, e);
			}
			throw e;
		}
	}

	/**
	 * A role with no identity source scope passes. Otherwise every listed source must belong to
	 * the realm of the role's domain, and the first one that does not is named in the exception.
	 */
	private void checkISRestriction(AdminRole role)
			throws InvalidArgumentException {

		try {
			
			GUID[] ids = role.getIdentitySourceScope();

			if (ids == null || ids.length == 0) {
				return;
			}

			GUID realm = securityDomainAdmin.getSecurityDomainRootId(role.getSecurityDomain());
			IdentitySource[] iss = isAdmin.getIdentitySources(realm, false);

			boolean found = false;
			for (int i = ids.length-1; i >= 0; i--) {
				found = false;
				for (int j = iss.length-1; j >= 0; j--) {
					if (iss[j].getGuid().equals(ids[i])) {
						found = true;
						break;
					}
				}
				if (!found) {
					throw new InvalidArgumentException("One of the specified identity sources" +
							" in the scope if not associated with the realm", 
							"ADMIN_ROLE_INVALID_IS_SCOPE", new String[] {ids[i].getId()});
				}
			}
		} catch (DataNotFoundException e) {
			trace.log(Level.WARN, "Check of admin role parameters failed on lookup of security domain = " +
					role.getSecurityDomain(), e);
			throw new InvalidArgumentException("The security domain does not exist.",
					"ADMIN_ROLE_SECURITYDOMAIN_REQUIRED",
					new String[] {role.getSecurityDomain().getId()});
		}
	}

	/**
	 * Returns true or throws, never false. For a super admin role, access is checked against the
	 * caller's own realm root instead of the role's domain, and a caller who cannot be found keeps
	 * the role's domain.
	 */
	private boolean checkAccess(String action, AdminRole role, AdminActionKey reason) 
		throws InsufficientPrivilegeException {

		GUID secDomain = role.getSecurityDomain();
		if (role.isSuperAdminRole()) {
			RSAPrincipal caller = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
			if (caller != null && caller.getGuid() != null) {
				try {
					Principal user = principalAdmin.trustedLookup(caller.getGuid());
					secDomain = securityDomainAdmin.getSecurityDomainRootId(user.getSecurityDomain());
				} catch (DataNotFoundException e) {
					// ignore this exception - as it would cause an authorization 
					//   exception to be raised.
				}	
			}
		}
		ResourceData resourceData = new ResourceData("ADMIN_ROLE", secDomain); 

		if (!authorization.checkAccess(action, resourceData)) {

			// If the denial cannot be audited, AuditLogFailureException is thrown instead of
			// InsufficientPrivilegeException.
			if (!auditLog.logAdminEvent(
					reason, 
					Result.FAIL, 
					ReasonKey.INSUFFICIENT_PRIVILEGE, 
					role.getDomainObjectDetails(), null)) {
				throw new AuditLogFailureException();
			}
			throw new InsufficientPrivilegeException("Requested " + action
					+ " admin role action unauthorized");
		}	
		return true;
	}

	/**
	 * Only permission types that allow exclusions take part. The create and update permissions for
	 * principals must exclude the same attribute set, and likewise for groups. The view exclusions
	 * must also be a subset of the create/update exclusions: view excluding {a} with create/update
	 * excluding {a, b} passes, while create/update excluding only {b} fails.
	 */
	private static void checkAttributeRestrictionRule(AdminRole role)
			throws InvalidArgumentException {
		final String EXCEPTION_MESSAGE = "The excluded attributes on add " +
		"and update permissions must be the same";
		Permission[] perms = role.getPermissions();
		if (perms == null || perms.length == 0) {
			return;
		}

		boolean check = true;
		
		Set createUpdatePrincipals = null, createUpdateGroups = null, 
		viewPrincipals = null, viewGroups = null;
				
		for (int i = perms.length-1; i >= 0; i--) {
			PermissionType perm = perms[i].getPermissionType();

			if (!perm.isAllowExclusion()) {
				continue;			
			} else if (perm.equals(IMSPermissionType.CREATE_PRINCIPAL) || 
					perm.equals(IMSPermissionType.UPDATE_PRINCIPAL)) {
				if (createUpdatePrincipals == null) {
					createUpdatePrincipals = perms[i].getExcludedAttributes();
				} else {
					check = createUpdatePrincipals.equals(perms[i].getExcludedAttributes());
				}
			} else if (perm.equals(IMSPermissionType.VIEW_PRINCIPAL)) {
				viewPrincipals = perms[i].getExcludedAttributes();

			} else if (perm.equals(IMSPermissionType.CREATE_GROUP) || 
					perm.equals(IMSPermissionType.UPDATE_GROUP)) {
				if (createUpdateGroups == null) {
					createUpdateGroups = perms[i].getExcludedAttributes();
				} else {
					check = createUpdateGroups.equals(perms[i].getExcludedAttributes());
				}
			} else if (perm.equals(IMSPermissionType.VIEW_GROUP)) {
				viewGroups = perms[i].getExcludedAttributes();

			}
		}
		
		
		// A null set on either side, meaning that permission is absent, skips the subset
		// comparison.
		check = check && (createUpdatePrincipals == null || viewPrincipals == null ||
				createUpdatePrincipals.containsAll(viewPrincipals));
			
		check = check && (createUpdateGroups == null || viewGroups == null ||
				createUpdateGroups.containsAll(viewGroups));
			
		if (!check) {
			throw new InvalidArgumentException(EXCEPTION_MESSAGE,
					"ADMIN_ROLE_INVALID_ATTR_EXCLUSIONS");					
		}
	}

	/**
	 * Each scope domain must be the role's own domain or a descendant of it. For scope C with
	 * parent B and B's parent the role domain A, the walk C, B, A stops on A; a chain that reaches
	 * null first fails.
	 */
	private static void checkDomainRule(AdminRole role, Map sdRelations)
			throws InvalidArgumentException {
		final String EXCEPTION_MESSAGE = 
			"The security domain of the admin role must be an ancestor of all " +
			"the domains in the domain scope";

		GUID roleDomain = role.getSecurityDomain();
		GUID[] domainScope = role.getSecurityDomainScope();

		if (domainScope == null) {
			return;
		}

		for (int i = domainScope.length-1; i >= 0; i--) { 
			GUID currentId = domainScope[i];
		
			while (!roleDomain.equals(currentId)) {
				currentId = (GUID)sdRelations.get(currentId);
				if (currentId == null) {
					throw new InvalidArgumentException(EXCEPTION_MESSAGE,
							"ADMIN_ROLE_INVALID_DOMAIN_SCOPE");
				}
			}
		}

	}

	/**
	 * Drops scope domains that already have an ancestor in the scope. For scope {A, C}, where C's
	 * ancestor chain reaches A, only A is kept. Entries are scanned from the end, so kept domains
	 * are stored in reverse input order.
	 */
	private static void removeDuplicateDomain(
			AdminRole role, Map sdRelations) {

		GUID[] domainScope = role.getSecurityDomainScope();

		if (domainScope == null || domainScope.length <= 1) {
			return;
		}
		
		ArrayList filteredList = new ArrayList(domainScope.length);

		for (int i = domainScope.length-1; i >= 0; i--) { 
			GUID currentId = (GUID)sdRelations.get(domainScope[i]);
			
			boolean check = false;
			while (!check && currentId != null) {
				for (int j=domainScope.length-1; j >= 0; j--) {
					if (domainScope[j].equals(currentId)) {
						check = true;
						break;
					}
				}
				if (!check) {
					currentId = (GUID)sdRelations.get(currentId);				
				}
			}
			
			// The walk ended at null without meeting another scope entry, so this domain is not
			// covered by any other.
			if (currentId == null) {
				// scope that must be kept
				filteredList.add(domainScope[i]);
			}
 		}
		role.setSecurityDomainScope(
				(GUID[])filteredList.toArray(new GUID[0]));
	}

	/**
	 * Assumes getPermissions is non-null; null scope arrays are accepted by containsDuplicates.
	 * The permission type, domain scope and identity source scope are each checked for repeated
	 * entries.
	 */
	private static void checkDuplicateRule(AdminRole role) throws InvalidArgumentException {
		Permission[] perms = role.getPermissions();

		PermissionType[] types = new PermissionType[perms.length]; 

		for (int i = perms.length-1; i >= 0; i--) { 
			types[i] = perms[i].getPermissionType();
		}
		
		if (containsDuplicates(types)) {
			throw new InvalidArgumentException("The admin role contains more than one permission of a given type",
					  "ADMIN_ROLE_DUPLICATE_PERMISSION_TYPE");
		}
		
		if (containsDuplicates(role.getSecurityDomainScope())) {
			throw new InvalidArgumentException("The admin role security domain scope has duplicates",
				  "ADMIN_ROLE_DUPLICATE_DOMAIN_SCOPE");
		}
		
		if (containsDuplicates(role.getIdentitySourceScope())) {
			throw new InvalidArgumentException("The admin role identity source scope has duplicates",
				  "ADMIN_ROLE_DUPLICATE_IS_SCOPE");
		}
	}
	
	/**
	 * Compares every pair with equals, so n entries cost n(n-1)/2 comparisons; null or
	 * single-element arrays never contain duplicates.
	 */
	private static boolean containsDuplicates(Object[] objs) {		
		if (objs == null || objs.length <= 1) {
			return false;
		}
		
		Object obj = null;
		for (int i = objs.length-1; i >= 0; i--) { 
			obj = objs[i];
			for (int j = i-1; j >= 0; j--) {
				if (obj.equals(objs[j])) {
					return true;
				}
			}			
		}
		return false;
	}

	/**
	 * Associations are audited one per role and principal pair; an audit write failure throws
	 * after the data store change has already been made.
	 */
	private void logAssociateEvents(AdminActionKey action, AdminRole adminRole, Principal principal) {
		if (!auditLog.logAdminEvent(action, 
				adminRole.getDomainObjectDetails(),
				principal.getDomainObjectDetails())) {
			throw new AuditLogFailureException();
		}							
	}

	private void log(AdminActionKey action, AdminRole role) {
		if (!auditLog.logAdminEvent(action, role.getDomainObjectDetails())) {
			throw new AuditLogFailureException();
		}
	}	

	/**
	 * Null or blank conditions reference nothing and yield an empty set. Otherwise the condition
	 * is compiled against the domain's attribute types, and compile errors are reported as invalid
	 * arguments carrying the parser's parameters.
	 */
	private Set checkCondition(String roleCondition, AttributeDataTypes atm)
			throws InvalidArgumentException {

		boolean isValidCondition = roleCondition == null ? false : 
			roleCondition.trim().length() > 0; 

		if (isValidCondition) {
			try{
				return scopeEval.compileAndValidate(roleCondition, atm).getReferencedVariableNames();
			} catch ( InvalidConditionException ce) {
				
				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(Level.INFO, "Caught InvalidConditionException for the following condition",
						roleCondition, atm.toString(), ce.getMessage());
				}
				throw new InvalidArgumentException("The specified condition is invalid",
						"INVALID_USR_SCOPE_RES_CONDITION", ce.getParameters());
			}			
		}
		
		return Collections.EMPTY_SET;
	}

	private AttributeTypes getAttributeMap(GUID roleDomain) {
		return new AttributeTypes(roleDomain);
	}

	/**
	 * Mutates the role: blank description and restrictions become null, so later condition checks
	 * see them as absent. It also rejects super admin roles, empty or null-containing scopes, and
	 * a missing owning domain.
	 */
	private void checkArguments(AdminRole role)
			throws InvalidArgumentException {

		validator.validate(role);

		if (role.getDescription() != null && role.getDescription().trim().length() == 0) {
			role.setDescription(null);
		}

		if (role.getGroupRestriction() != null && role.getGroupRestriction().trim().length() == 0) {
			role.setGroupRestriction(null);
		}

		if (role.getPrincipalRestriction() != null && role.getPrincipalRestriction().trim().length() == 0) {
			role.setPrincipalRestriction(null);
		}

		if (role.isSuperAdminRole()) {
			throw new InvalidArgumentException(
					"Trying to create or modify a super admin role", 
					"ADMIN_ROLE_ILLEGAL_SUPER_ADMIN_ROLE_OPERATION");
		}

		GUID[] domainScope = role.getSecurityDomainScope();

		
		boolean isRealmContainedInSDScope = false;
		if (domainScope == null || domainScope.length == 0) {
			throw new InvalidArgumentException("Role's security domain scope is missing", 
					"ADMIN_ROLE_INVALID_DOMAIN_SCOPE"); 
		} else {

			// The role's own domain is compared before the null test, so a null entry equal to
			// nothing still reaches the null branch.
			for (int i = 0; i < domainScope.length; i++) {
				if (role.getSecurityDomain().equals(domainScope[i])) {
					isRealmContainedInSDScope = true;
				} else if (domainScope[i] == null) {
					throw new InvalidArgumentException(
							"One of the admin role's security domain scope value is null", 
							"ADMIN_ROLE_INVALID_DOMAIN_SCOPE"); 
				}
			}

			SecurityDomain realm = null;
			try {
				realm = securityDomainAdmin.trustedLookup(role.getSecurityDomain());

			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException("The security domain does not exist.", 
						"ADMIN_ROLE_SECURITYDOMAIN_REQUIRED", new String[]{role.getSecurityDomain().getTypedGuid()});
			}
			
			// Realm-scope-only permissions are allowed only on a role owned by a top-level domain
			// that also lists that domain in its own scope.
			if (!realm.isTopLevel() || !isRealmContainedInSDScope) {
				Permission[] perms = role.getPermissions();
				
				if (perms != null) {
					for (int i = 0; i < perms.length; i++) {
						if (perms[i].getPermissionType().isRealmScopeOnly()) {
							throw new InvalidArgumentException("One of the permissions is " +
									"realm scope only. Unable to add it to a role withoug realm scope.", 
									"ADMIN_ROLE_PERMISSION_REALM_SCOPE_ONLY",
									new String[] {perms[i].getPermissionType().toString()});
						}
					}
				}
			}

			GUID[] idScope = role.getIdentitySourceScope();
			if (idScope != null) {
				for (int i = 0; i < idScope.length; i++) {
					if (idScope[i] == null) {
						throw new InvalidArgumentException(
								"One of the admin role's identity scope value is null", 
								"ADMIN_ROLE_INVALID_IS_SCOPE");
					}
				}		
			}

		}
	}

	/**
	 * Decides which permissions of an updated role need the delegation check. If the domain scope
	 * changed, all of them do. Otherwise only those missing from the old role need it, plus group
	 * or principal permissions whose condition or identity source scope changed.
	 */
	private List<Permission> getNewPermissions(AdminRole newRole, AdminRole oldRole) {
		boolean isDomainScopeChanged = !sameArray(
				newRole.getSecurityDomainScope(), 
				oldRole.getSecurityDomainScope());

		boolean isISScopeChanged = !sameArray(
				newRole.getIdentitySourceScope(), 
				oldRole.getIdentitySourceScope());		
		
		// A change of identity source scope widens both principal and group scope, so either kind
		// of permission is rechecked.
		boolean isPrincipalScopeChanged = isISScopeChanged ||
			!(oldRole.getPrincipalRestriction() == null ? 
				newRole.getPrincipalRestriction() == null :
				oldRole.getPrincipalRestriction().equals(
						newRole.getPrincipalRestriction()));

		boolean isGroupScopeChanged = isISScopeChanged ||
			!(oldRole.getGroupRestriction() == null ? 
					newRole.getGroupRestriction() == null :
					oldRole.getGroupRestriction().equals(
							newRole.getGroupRestriction()));
		
		List oldPerms = Arrays.asList(oldRole.getPermissions());
		List newPerms;

		if (isDomainScopeChanged) {
			newPerms = Arrays.asList(newRole.getPermissions());
		} else {
			newPerms = new LinkedList();
			Permission[] perms = newRole.getPermissions();
			
			for (int i = perms.length - 1; i >= 0; i--) {
				Permission np = perms[i];

				if ( (isGroupScopeChanged && np.getPermissionType().appliesTo("GROUP")) ||
				     (isPrincipalScopeChanged && np.getPermissionType().appliesTo("PRINCIPAL"))) {
					newPerms.add(np);
				} else if (!oldPerms.contains(np)) {
					newPerms.add(np);
				}
			}
		}
		
		return newPerms;
	}

	/**
	 * Order-insensitive comparison: [A, B] and [B, A] count as the same, and two null arrays are
	 * equal while a null and a non-null array are not.
	 */
	private boolean sameArray(Object[] one, Object[] other) {
		return (one == null && other == null) ||
			   ((one != null && other != null) &&
		     (one.length == other.length && Arrays.asList(one).containsAll(Arrays.asList(other))));
	}

	/**
	 * Used on add: every permission must be covered by the caller's delegable roles.
	 */
	private boolean checkDelegationRule(AdminRole role, Map sdRelations) throws InsufficientPrivilegeException {
		if (!checkBroaderPermissions(role, role.getPermissions(), sdRelations, true)) {
			throw new InsufficientPrivilegeException("Insufficient Privilege to Delegate", 
					"ADMIN_ROLE_INSUFFICIENT_PRIVILEGE_TO_DELEGATE", new Object[0]);
		} else {
			return true;
		}
	}

	/**
	 * Used on update: only the permissions chosen by getNewPermissions must be covered by the
	 * caller's delegable roles.
	 */
	private boolean checkDelegationRule(AdminRole newRole, AdminRole oldRole, Map sdRelations) 
		throws InsufficientPrivilegeException {

		List newPerms = getNewPermissions(newRole, oldRole);
		
		if (!checkBroaderPermissions(newRole, 
				(Permission[])newPerms.toArray(new Permission[0]), 
				sdRelations, true)) {
			throw new InsufficientPrivilegeException("Insufficient Privilege to Delegate", 
					"ADMIN_ROLE_INSUFFICIENT_PRIVILEGE_TO_DELEGATE");
		} else {
			return true;
		}
	}
	
	/**
	 * Requires the caller to cover the role's permissions from any of the caller's roles,
	 * delegable or not; used before delete and linking.
	 */
	private boolean checkOverviewRule(AdminRole role, Map sdRelations) throws InsufficientPrivilegeException {
		if (!checkBroaderPermissions(role, role.getPermissions(), sdRelations, false)) {
			throw new InsufficientPrivilegeException("Administrative privileges not broader than the admin role");
		} else {
			return true;
		}
	}

	/**
	 * Collects the permission types granted by those of the caller's roles whose scopes cover the
	 * target role, then checks the target's permissions against that collection. System callers
	 * and empty permission lists pass immediately.
	 */
	private boolean checkBroaderPermissions(AdminRole role, Permission[] perms, Map sdRelations, boolean fromDelegationPerm) { 
		if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
			return true;
		}

		if (perms == null || perms.length == 0) {
			return true;
		}

		RSAPrincipal admin = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
		if (SecurityContext.isAnonymous(admin) || admin.getGuid()==null) {
			return false;
		}

		AdminRole[] roles = null;
		
		try {
			// The GUID passed is the caller's own, so getAdminRolesForPrincipal skips per-role
			// READ checks when the looked-up principal matches.
			roles = getAdminRolesForPrincipal(admin.getGuid());
			
			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Admin has  " + roles.length + " roles."); 
			}
		} catch (DataNotFoundException e) {

			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Admin with ID =   " + admin.getGuid() + 
						" could not be found."); 
			}
			return false;
		}
		Map permScopeMap = new HashMap();

		for (int i = roles.length-1; i >= 0; i--) {
			
			AdminRole currentRole = roles[i];

			// Holding any super admin role covers everything, even when sdRelations is null.
			if (currentRole.isSuperAdminRole()) {
				return true;
			}
			
			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Role " + i + " has GUID = " + currentRole.getKey()); 
			}

			if (sdRelations == null) {
				continue;
			}

			// A caller role counts only if each of the target's scope domains is inside its domain
			// scope.
			if (!compareSDScopes(currentRole, role, sdRelations)) {
				continue;
			}
			
			if (fromDelegationPerm && !currentRole.isDelegable()) {
				continue;	
			}
	
			// The caller role's restriction conditions are compiled against the attribute types of
			// the caller role's own domain.
			boolean compareIdentitySource = compareISScopes(currentRole, role);

			AttributeTypes casdf = getAttributeMap(currentRole.getSecurityDomain());
			
			boolean comparePrinCondition = compareCondition(
					currentRole.getPrincipalRestriction(), 
					role.getPrincipalRestriction(), casdf);
			
			boolean compareGroupCondition = compareCondition(
					currentRole.getGroupRestriction(), 
					role.getGroupRestriction(), casdf);
			
			Permission[] currentRolePerms = currentRole.getPermissions();
			
			for (int j = currentRolePerms.length-1; j >= 0; j--) {
				PermissionType perm = currentRolePerms[j].getPermissionType();

				// Group and principal permissions count only when the identity source scope and
				// the matching condition of the caller role cover the target's.
				if (perm.appliesTo("GROUP")) {
					if (!compareIdentitySource || !compareGroupCondition) {
						continue;
					}
				}
				if (perm.appliesTo("PRINCIPAL")) {
					if (!compareIdentitySource || !comparePrinCondition) {
						continue;
					}
				}
				
				Object permSet = perm;
				
				// Types that allow exclusions map to a list with one excluded-attribute set per
				// contributing role; other types map to the type object itself.
				if (perm.isAllowExclusion()) {
					permSet = permScopeMap.get(perm);
					if (permSet == null) {
						permSet = new LinkedList();
					}
					((List)permSet).add(currentRolePerms[j].getExcludedAttributes());
				} 
				permScopeMap.put(currentRolePerms[j].getPermissionType(), permSet);
			}
			if (trace.isEnabled(Level.VERBOSE)) {
				
				trace.log(Level.VERBOSE, "Role = " + currentRole.getKey() + " added " + 
						" with " + currentRole.getPermissions().length + " permissions"); 
			}

		}
		
		if (sdRelations == null) {
			return false;
		} else {		
			return containsAll(permScopeMap, perms);
		}
	}
	
	/**
	 * Every target permission type must be present. For types that allow exclusions, the target's
	 * excluded set must contain at least one contributing role's excluded set: a caller role
	 * excluding {x} covers a target excluding {x, y}, but not one excluding nothing.
	 */
	private boolean containsAll(Map permScopeMap, Permission[] perms2) {
		for (int i = perms2.length-1; i >= 0; i--) {
			if (!permScopeMap.containsKey(perms2[i].getPermissionType())) {
				return false;
			}
			if (perms2[i].getPermissionType().isAllowExclusion()) {
				Iterator j = ((List)permScopeMap.get(
						perms2[i].getPermissionType())).iterator();
				boolean check = false;
				while (j.hasNext()) {
					Set nextSet = (Set)j.next();
					check = perms2[i].getExcludedAttributes().containsAll(nextSet);						
					if (check) {
						break;
					} 
				}	
				if (!check) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Decides whether the caller's condition covers the target's. No caller restriction covers
	 * anything, while a restricted caller cannot cover an unrestricted target. Compile or
	 * comparison errors are audited as system events and count as not covered.
	 */
	private boolean compareCondition(String role1Condition, String role2Condition, AttributeDataTypes atm) {
		Condition c1 = null;
		Condition c2 = null;

		try {
			boolean isCondition = role1Condition == null ? false : 
				role1Condition.trim().length() > 0; 

			if (!isCondition) {
				return true;
			}
			if (role2Condition == null ||  role2Condition.trim().length() == 0) {
				return false;
			}
			
			c1 = scopeEval.compileAndValidate(role1Condition, atm);
			c2 = scopeEval.compileAndValidate(role2Condition, atm);

		
			return scopeEval.compareScope(c1, c2);
			
		}catch (InvalidConditionException e) {
			auditLog.logSystemEvent(SystemActionKey.CONDITION_EVALUATION, 
					Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, 
					e, role1Condition, role2Condition); 
			return false;
		} catch (ScopeComparisonException e) {
			auditLog.logSystemEvent(SystemActionKey.CONDITION_EVALUATION, 
					Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, 
					e, role1Condition, role2Condition); 
			return false;
		} 
	}

	/**
	 * Returns whether the caller role's identity source scope contains the target's. A null target
	 * scope always passes, and a null caller scope passes only against an empty target scope.
	 */
	private boolean compareISScopes(AdminRole role, AdminRole checkAgainst) {
		GUID isScope[] = checkAgainst.getIdentitySourceScope();
		GUID roleScope[] = role.getIdentitySourceScope();
		if (isScope == null || roleScope == null) {
			return isScope == null || isScope.length == 0;
		}
		return Arrays.asList(roleScope)
			.containsAll(Arrays.asList(isScope));
	}

	/**
	 * Each target scope domain must equal, or have as an ancestor, some domain in the caller
	 * role's scope. A target domain D whose parent P is in the caller's scope passes after one
	 * step up.
	 */
	private boolean compareSDScopes(AdminRole adminRole, 
			AdminRole checkAgainst, Map sdRelations) {
		
		GUID[] roleScope = checkAgainst.getSecurityDomainScope();
		GUID[] adminRoleScope = adminRole.getSecurityDomainScope();
		
		boolean check;
		
		for (int i = roleScope.length-1; i >= 0; i--) {
			check = false;
			GUID se = roleScope[i];
			while (se != null && !check ) {
				
				for (int j = adminRoleScope.length-1; j >= 0; j--) {
					if (adminRoleScope[j].equals(se)) {
						check = true;
						break;
					}
				}	
				se = (GUID)sdRelations.get(se);
			}
			if (!check) {

				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(Level.VERBOSE, "Role with ID = " + adminRole.getKey() 
							+ "  does not have security domain = " + roleScope[i] + " in its scope"); 
				}

				return false;
			}
		}

		return true;
	}

	/**
	 * Lookups bypass access checks and preserve input order; the first unknown id aborts with
	 * DataNotFoundException.
	 */
	private AdminRole[] fetchAdminRoles(GUID[] ids)
			throws DataNotFoundException {
		AdminRole[] roles = new AdminRole[ids.length];
		for (int i = roles.length-1; i >= 0; i--) {
			roles[i] = trustedLookup(ids[i]);
		}
		return roles;
	}
	
	/**
	 * Passes a null security domain to trustedLookup, with the same ordering and failure rules as
	 * fetchAdminRoles.
	 */
	private Principal[] fetchPrincipals(GUID[] ids)
			throws DataNotFoundException {
		Principal[] principals = new Principal[ids.length];
		for (int i = ids.length-1; i >= 0; i--) {
			principals[i] = principalAdmin.trustedLookup(null, ids[i]);
		}
		return principals;
	}

	/**
	 * A role id flushes the runtime cache group for that role and its roleCache entry; null clears
	 * both caches completely.
	 */
	private void flushCache(GUID roleId) {
		if (roleId == null) {
			rtCache.flushAll();
			roleCache.flushAll();
		} else {
			rtCache.flushGroup(roleId.getId());
			roleCache.flushEntry(roleId.getId());
		}
	}

	/**
	 * The current principal's name is stamped as the last modifier of added and updated roles.
	 */
	private static String getAdminName() {
		return SecurityContext.getCurrentPrincipal().getName();
	}
	
	/**
	 * Maps every attribute defined for the resource in securityDomain to NONE, READ or
	 * READ:UPDATE. Updatable entries are written last, so an attribute that is both readable and
	 * updatable ends as READ:UPDATE.
	 */
	public Map getAttributeRestrition(String resource, GUID resourceGuid, GUID securityDomain) 
			throws DataNotFoundException {
		
		Map r = null;
		
		ResourceData rd = new ResourceData();
		rd.setAdminResource(resource);

		if ("PRINCIPAL".equals(resource)) {
			Principal p = principalAdmin.trustedLookup(securityDomain, resourceGuid);
			rd.setSecurityDomain(p.getSecurityDomain());
			rd.setIdentitySource(p.getIdentitySource());
			rd.setResourceValues(new PrincipalValues(p));

		} else if ("GROUP".equals(resource)) {
			Group g = groupAdmin.trustedLookup(resourceGuid);
			rd.setSecurityDomain(g.getSecurityDomain());
			rd.setIdentitySource(g.getIdentitySourceGuid());
			rd.setResourceValues(new GroupValues(g));

		} else {
			throw new IllegalArgumentException (
					"Invalid Administrative Resource. Only GROUP or PRINCIPAL" +
					"allowed");
		}
		
		// Attribute definitions come from the securityDomain argument, while the resource data
		// above uses the domain of the looked-up principal or group.
		AttributeDefinition[] adf = attributeAdmin.trustedGetAttributesForIdentitySource(
				securityDomain, resource, false);
		
		GUID[] adfGuid = new GUID[adf.length];
		for (int i = adf.length-1; i >= 0; i--) {
			adfGuid[i] = adf[i].getGuid();
		}	

		GUID[] readable = authorization.filterAttributes("READ", rd, adfGuid);
		GUID[] updatable = authorization.filterAttributes("UPDATE", rd, adfGuid);

		// Capacity twice the attribute count with a 0.5 load factor keeps all entries under the
		// resize threshold; for 10 attributes, capacity 20 allows 10 entries.
		r = new HashMap(adfGuid.length*2, 0.5F);

		for (int i = adfGuid.length-1; i >= 0; i--) {		
			r.put(adfGuid[i], "NONE");
		}

		for (int i = readable.length-1; i >= 0; i--) {		
			r.put(readable[i], "READ");
		}

		for (int i = updatable.length-1; i >= 0; i--) {
			r.put(updatable[i], "READ:UPDATE");
		}
		
		return r;
	}
}
