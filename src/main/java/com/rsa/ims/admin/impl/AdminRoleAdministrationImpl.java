/*
 * Administers admin roles: creating, updating, deleting, reading and searching them, and linking
 * them to principals. Writes follow a fixed chain. The role is normalized and validated, then the
 * caller's access on its domain is checked. Its domain scope is reduced and checked against a
 * child-to-parent map of the realm built by getSDRelations, and its restriction conditions are
 * compiled. The caller's own roles must then cover its permissions before roleDAL stores it and an
 * audit record is written. roleCache holds converted roles by role id, and rtCache is flushed per
 * principal id or per role id group when roles or links change. Collaborators arrive through the
 * setters and are used without null checks, so each one a method uses must be set before that
 * method runs.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.data.search.PagedSearchRequest;
import com.rsa.admin.data.search.PagedSearchResult;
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
import com.rsa.ims.common.SQLGUID;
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

/**
 * Implements AdminRoleAdministration; its fields are only the injected collaborators, the two
 * caches and the static loggers.
 */
public class AdminRoleAdministrationImpl implements AdminRoleAdministration {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AdminRoleAdministrationImpl.class);
    public static final int MAX_NAME_LENGTH = 100;
    public static final int MAX_DESCRIPTION_LENGTH = 255;
    public static final int MAX_CONDITION_LENGTH = 950;

    /**
     * Audit records for admin actions; log, logAssociateEvents, checkAccess and
     * checkAssociatePermissions turn a false return from logAdminEvent into
     * AuditLogFailureException.
     */
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AdminRoleAdministrationImpl.class);
    private IdentitySourceAdministration isAdmin = null;
    private GroupAdministration groupAdmin = null;
    private SecurityDomainAdministration securityDomainAdmin = null;
    /**
     * Store access for roles, their links to principals and per-user role counts.
     */
    private AdminRoleAccess roleDAL = null;
    /**
     * Answers access questions on ADMIN_ROLE and PRINCIPAL resources and filters visible domains
     * and attributes.
     */
    private Authorization authorization = null;
    private CoreValidator validator = null;
    private PrincipalAdministration principalAdmin = null;
    /**
     * Converted AdminRole objects keyed by role id string; filled lazily by trustedLookup and
     * emptied by flushCache and flushCaches.
     */
    private IMSCacheManager roleCache = null;
    /**
     * Flushed per principal id after link changes and per role id group after role changes;
     * nothing in this class reads from it.
     */
    private IMSCacheManager rtCache = null;
    /**
     * Compiles restriction conditions, lists the variables they reference and compares the scopes
     * of two conditions.
     */
    private ConditionService scopeEval;
    private AttributeDefinitionAdministration attributeAdmin;


    public void setIdentitySourceAdministration(IdentitySourceAdministration isAdmin) {
        this.isAdmin = isAdmin;
    }


    public void setGroupAdministration(GroupAdministration groupAdmin) {
        this.groupAdmin = groupAdmin;
    }


    public void setSecurityDomainAdministration(SecurityDomainAdministration domainAdmin) {
        this.securityDomainAdmin = domainAdmin;
    }


    public void setAdminRoleAccess(AdminRoleAccess roleAccess) {
        this.roleDAL = roleAccess;
    }


    public void setAuthorization(Authorization auth) {
        this.authorization = auth;
    }


    public void setValidator(CoreValidator validator) {
        this.validator = validator;
    }


    public void setPrincipalAdministration(PrincipalAdministration userAdmin) {
        this.principalAdmin = userAdmin;
    }


    public void setAdminRoleCache(IMSCacheManager manager) {
        this.roleCache = manager;
    }


    public void setRuntimeCache(IMSCacheManager manager) {
        this.rtCache = manager;
    }


    /**
     * Empties both caches, the same as flushCache(null).
     */
    public void flushCaches() {
        this.rtCache.flushAll();
        this.roleCache.flushAll();
    }


    public void setConditionService(ConditionService conditionService) {
        this.scopeEval = conditionService;
    }


    public void setAttributeDefinitionAdministration(AttributeDefinitionAdministration attrAdmin) {
        this.attributeAdmin = attrAdmin;
    }


    /**
     * The order of steps matters: checkArguments turns blank fields into null and rejects super
     * admin roles before any lookup, and removeDuplicateDomain must shrink the scope before
     * checkDomainRule walks it. The generated key is written back into the caller's role object.
     * If the audit write fails after addAdminRole, AuditLogFailureException is thrown although the
     * row already exists.
     */
    @Override
    public GUID add(AdminRole role) throws DuplicateDataException, InvalidArgumentException,
            InsufficientPrivilegeException {
        checkArguments(role);

        checkAccess("CREATE", role, AdminActionKey.CREATE_ADMIN_ROLE);
        checkDuplicateRule(role);
        checkAttributeRestrictionRule(role);
        Map<GUID, GUID> relations = null;

        try {
            // A missing domain is reported as InvalidArgumentException carrying the domain's typed
            // GUID, not as DataNotFoundException.
            relations = getSDRelations(role.getSecurityDomain());
        }
        catch (DataNotFoundException dnfe) {
            throw new InvalidArgumentException("The security domain does not exist.",
                    "ADMIN_ROLE_SECURITYDOMAIN_REQUIRED", new Object[]{role.getSecurityDomain().getTypedGuid()});
        }
        // Mutates role: scope [R, D1] with D1 a child of R becomes [R], so only the top-level
        // containers are checked and stored.
        removeDuplicateDomain(role, relations);
        checkDomainRule(role, relations);
        checkISRestriction(role);
        AdminRoleAccessDTO dalRole = AdminRoleConverter.convert(role);
        AttributeTypes types = getAttributeMap(role.getSecurityDomain());
        // Variable names from both restriction conditions are turned into attribute GUIDs through
        // types and merged; a blank condition adds nothing, an invalid one aborts with
        // InvalidArgumentException.
        Set<GUID> attributeIDs = types.getAttributeGuid(checkCondition(role.getGroupRestriction(), types));
        attributeIDs.addAll(types.getAttributeGuid(checkCondition(role.getPrincipalRestriction(), types)));
        dalRole.setConditionReferencedAttributes(attributeIDs);
        // The caller's delegable roles must cover every permission of the new role; a system
        // caller or a role without permissions passes.
        checkDelegationRule(role, relations);
        dalRole.setLastModifiedBy(getAdminName());
        dalRole.setLastModifiedOn(new Date());
        // Nothing reaches the store before this call, so every check above can abort without a
        // stored change.
        GUID key = roleDAL.addAdminRole(dalRole);
        role.setKey(key);
        log(AdminActionKey.CREATE_ADMIN_ROLE, role);

        return key;
    }


    /**
     * Read-only ids are refused before any lookup. After that the caller needs DELETE access on
     * the role's domain and must pass the overview rule: the caller's roles, delegable or not,
     * must cover all the role's permissions.
     */
    @Override
    public void delete(GUID roleID) throws ConcurrentUpdateException, DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException {
        if (AdminRoleConverter.READ_ONLY_ROLE_IDS.contains(roleID.getId())) {
            throw new InsufficientPrivilegeException("Read-only role cannot be deleted",
                    "READ_ONLY_ROLE_CANNOT_BE_DELETED");
        }
        AdminRole role = trustedLookup(roleID);
        checkAccess("DELETE", role, AdminActionKey.DELETE_ADMIN_ROLE);

        if (role.isSuperAdminRole()) {
            throw new InvalidArgumentException("Trying to delete a super admin role",
                    "ADMIN_ROLE_ILLEGAL_SUPER_ADMIN_ROLE_OPERATION");
        }
        Map<GUID, GUID> relations = getSDRelations(role.getSecurityDomain());
        checkOverviewRule(role, relations);
        // Linked users are read before deleteRole because the links are gone afterwards and are
        // needed to clear administrator flags.
        List<GUID> users = roleDAL.getRoleUsers(roleID);
        roleDAL.deleteRole(roleID);
        // Drops the role from roleCache and its group from rtCache so later lookups load from the
        // store.
        flushCache(roleID);
        log(AdminActionKey.DELETE_ADMIN_ROLE, role);

        // Principals left without any role lose the administrator flag; those still holding other
        // roles keep it.
        for (int i = 0; i < users.size(); i++) {
            GUID guid = users.get(i);
            if (roleDAL.countUserRoles(guid) == 0) {
                principalAdmin.trustedSetAdministratorFlag(guid, false);
            }
        }
    }


    @Override
    public void update(AdminRole role) throws ConcurrentUpdateException, DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // A role without a key is not tested against the read-only list here.
        if (role.getKey() != null && AdminRoleConverter.READ_ONLY_ROLE_IDS.contains(role.getKey().getId())) {
            throw new InsufficientPrivilegeException("Read-only role cannot be modified",
                    "READ_ONLY_ROLE_CANNOT_BE_MODIFIED");
        }
        checkArguments(role);

        // This access check uses the new security domain; the old one is checked below only when
        // it differs.
        checkAccess("UPDATE", role, AdminActionKey.UPDATE_ADMIN_ROLE);

        checkDuplicateRule(role);
        checkAttributeRestrictionRule(role);
        checkISRestriction(role);
        // Relations come from the new domain's realm and are reused for the old role's overview
        // check and for the delegation check.
        Map<GUID, GUID> relations = getSDRelations(role.getSecurityDomain());
        removeDuplicateDomain(role, relations);
        checkDomainRule(role, relations);
        AdminRoleAccessDTO dalRole = AdminRoleConverter.convert(role);
        AttributeTypes types = getAttributeMap(role.getSecurityDomain());
        Set<GUID> attributeIDs = types.getAttributeGuid(checkCondition(role.getGroupRestriction(), types));
        attributeIDs.addAll(types.getAttributeGuid(checkCondition(role.getPrincipalRestriction(), types)));
        dalRole.setConditionReferencedAttributes(attributeIDs);

        // Loads the stored role, possibly from roleCache, and then drops that cache entry.
        AdminRole oldRole = trustedLookup(role.getKey());
        flushCache(role.getKey());
        // A stored super admin role can never be changed here, and the super admin flag can never
        // be switched.
        if (oldRole.isSuperAdminRole() || oldRole.isSuperAdminRole() != role.isSuperAdminRole()) {
            throw new InvalidArgumentException("Trying to modify a super admin role",
                    "ADMIN_ROLE_ILLEGAL_SUPER_ADMIN_ROLE_OPERATION");
        }

        // Optimistic concurrency: a role read at row version 3 and saved after another update
        // moved the row to 4 is refused.
        if (oldRole.getRowVersion() != role.getRowVersion()) {
            throw new ConcurrentUpdateException("The admin role is stale. Please refresh before updating",
                    "CONCURRENT_UPDATE_ROW_VERSION");
        }
        // Moving a role to another domain also requires UPDATE access on the domain it leaves.
        if (!oldRole.getSecurityDomain().equals(role.getSecurityDomain())) {
            checkAccess("UPDATE", oldRole, AdminActionKey.UPDATE_ADMIN_ROLE);
        }
        // The caller must already cover the old role's permissions before rewriting it.
        checkOverviewRule(oldRole, relations);
        // Only the permissions that getNewPermissions selects as new or affected by a scope or
        // restriction change must be delegable by the caller.
        checkDelegationRule(role, oldRole, relations);
        try {
            dalRole.setLastModifiedBy(getAdminName());
            dalRole.setLastModifiedOn(new Date());
            roleDAL.updateRole(dalRole);
            log(AdminActionKey.UPDATE_ADMIN_ROLE, role);
        }
        finally {
            flushCache(role.getKey());
        }
    }


    /**
     * Loads the role without checks and then requires READ on the role's domain; it hands back
     * AdminRole.deepCopy of the role instead of the instance held in roleCache.
     */
    @Override
    public AdminRole lookup(GUID role) throws InsufficientPrivilegeException, DataNotFoundException {
        AdminRole adminRole = trustedLookup(role);
        checkAccess("READ", adminRole, AdminActionKey.READ_ADMIN_ROLE);

        return AdminRole.deepCopy(adminRole);
    }


    /**
     * Makes no access checks, and a cache hit returns the cached instance itself.
     * IMSCacheEntryNeedsRefreshException marks a missing or stale entry; the role is then loaded
     * from the store, converted and cached.
     */
    private AdminRole trustedLookup(GUID role) throws DataNotFoundException {
        AdminRole result = null;
        try {
            result = (AdminRole) roleCache.get(role.getId());
        }
        catch (IMSCacheEntryNeedsRefreshException ce) {
            try {
                result = AdminRoleConverter.convert(roleDAL.lookupRole(role));
                roleCache.put(role.getId(), result);
            }
            finally {
                // If loading threw, result is still null, so cancelUpdate releases the pending
                // refresh for this key before the exception propagates.
                if (result == null) {
                    roleCache.cancelUpdate(role.getId());
                }
            }
        }
        return result;
    }


    /**
     * Returns the linked roles that the caller may read. A caller asking about themselves gets all
     * their roles without a READ check. For anyone else checkAccess decides per role, and refused
     * roles are left out instead of failing the call.
     */
    @Override
    public AdminRole[] getAdminRolesForPrincipal(GUID principal) throws DataNotFoundException {
        List<AdminRole> result = new LinkedList<>();
        RSAPrincipal admin = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        // Compares the GUID that principalAdmin returns, not the argument, with the caller's GUID.
        GUID lookupGUID = principalAdmin.trustedLookup(principal).getGuid();
        boolean allowAccess = lookupGUID.equals(admin.getGuid());

        List<GUID> roleIds = roleDAL.getUserRoles(lookupGUID);

        for (GUID roleId : roleIds) {
            try {
                AdminRole adminRole = trustedLookup(roleId);
                // checkAccess throws rather than returning false, so the
                // InsufficientPrivilegeException catch below is what skips a refused role.
                if (allowAccess || checkAccess("READ", adminRole, AdminActionKey.READ_ADMIN_ROLE)) {
                    result.add(AdminRole.deepCopy(adminRole));
                }
            }
            catch (InsufficientPrivilegeException ipe) {
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE,
                            "getAdminRoles for principal=" + principal
                                    + "resulted in insufficient privilege on fetching a role", ipe);
                }
            }
            catch (DataNotFoundException onfe) {
                // A role deleted between getUserRoles and its lookup is skipped instead of failing
                // the whole call.
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG
                            .log(Level.VERBOSE, "getAdminRoles for principal=" + principal
                                    + "resulted in DataNotFoundException for a role. "
                                    + "Most likely a delete occur after read", onfe);
                }
            }
        }

        return result.toArray(new AdminRole[result.size()]);
    }


    /**
     * Makes no access check on the role itself. principalAdmin.lookup decides per principal, and
     * principals it refuses, cannot find or rejects with InvalidArgumentException are left out
     * with a trace.
     */
    @Override
    public Principal[] getPrincipalsWithAdminRole(GUID adminRole) throws DataNotFoundException {
        AdminRole role = trustedLookup(adminRole);

        List<GUID> principalIDs = roleDAL.getRoleUsers(adminRole);

        List<Principal> result = new LinkedList<>();
        GUID currentRealm = null;
        // Used only for super admin roles: with a realm principal, only holders whose domain root
        // equals the caller's realm are returned; without one, all holders are returned.
        RealmPrincipal realmPrincipal = (RealmPrincipal) SecurityContext.getCallerPrincipal(RealmPrincipal.class);
        if (realmPrincipal != null) {
            currentRealm = realmPrincipal.getGuid();
        }

        for (GUID principalId : principalIDs) {
            try {

                Principal princ = principalAdmin.lookup(principalId);
                if (!role.isSuperAdminRole()) {
                    result.add(princ);
                }
                else {
                    if (currentRealm == null) {
                        result.add(princ); // No realm context, add all principals
                    }
                    else { // Only add for current realm
                        if (currentRealm.equals(securityDomainAdmin.getSecurityDomainRootId(princ.getSecurityDomain()))) {
                            result.add(princ);
                        }
                    }

                }
            }
            catch (InsufficientPrivilegeException ipe) {
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE,
                            "getPrincipalsWithAdminRole for role=" + adminRole
                                    + "resulted in insufficient privilege on fetching a principal", ipe);
                }
            }
            catch (DataNotFoundException | InvalidArgumentException onfe) {
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE, "getPrincipalsWithAdminRole for role=" + adminRole
                            + "resulted in DataNotFoundException for a principal", onfe);
                }
            }

        }

        return result.toArray(new Principal[result.size()]);
    }


    @Override
    public boolean hasAdminRoles(GUID principal) throws DataNotFoundException {
        return roleDAL.countUserRoles(principal) > 0;
    }


    /**
     * Links every principal to every role, so 2 roles and 3 principals give 6 link attempts.
     * roles[i] and principals[j] line up with role[i] and principal[j] because the fetch helpers
     * keep indexes.
     */
    @Override
    public void linkPrincipals(GUID[] role, GUID[] principal, boolean ignoreAlreadyLinked)
            throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException,
            InvalidArgumentException {
        for (GUID guid : role) {
            if ("Self-Modification-Role-ID".equals(guid.getId())) {
                throw new InsufficientPrivilegeException("Self modification role cannot be assigned");
            }
        }

        AdminRole[] roles = fetchAdminRoles(role);
        Principal[] principals = fetchPrincipals(principal);

        // All permission and realm checks run before any registration or link, so a refusal here
        // leaves nothing changed.
        checkAssociatePermissions(roles, principals);

        for (int i = 0; i < principal.length; i++) {
            // Principals given as DNGUID or SQLGUID are registered first, and the caller's array
            // is overwritten with the GUID that register returns, so the links below use it.
            if ((principal[i] instanceof DNGUID) || (principal[i] instanceof SQLGUID)) {
                try {
                    principal[i] = principalAdmin.register(null, null, principal[i]);
                }
                catch (ConcurrentUpdateException e) {
                    throw new InvalidArgumentException(e);
                }
            }
        }

        for (int j = 0; j < principal.length; j++) {
            boolean linked = false;

            for (int i = 0; i < role.length; i++) {
                try {
                    roleDAL.linkRolePrincipal(role[i], principal[j]);
                    logAssociateEvents(AdminActionKey.LINK_PRINCIPAL_ADMIN_ROLE, roles[i], principals[j]);
                    linked = true;
                }
                catch (DuplicateDataException de) {
                    // With ignoreAlreadyLinked false, the first existing link aborts the call and
                    // leaves the earlier links of this call in place.
                    if (!ignoreAlreadyLinked) {
                        throw de;
                    }
                }
            }

            // Only a principal that gained at least one link has its rtCache entry flushed and is
            // flagged as administrator.
            if (linked) {
                rtCache.flushEntry(principal[j].getId());
                principalAdmin.trustedSetAdministratorFlag(principal[j], true);
            }
        }
    }


    /**
     * Removes every role-principal pair. A realm mismatch is only traced, so pairs across realms
     * can be unlinked. That mismatch is thrown only after every privilege check passed, so a
     * privilege refusal still throws before anything is removed.
     */
    @Override
    public void unlinkPrincipals(GUID[] role, GUID[] principal, boolean ignoreNotLinked)
            throws InsufficientPrivilegeException, DataNotFoundException {
        AdminRole[] roles = fetchAdminRoles(role);
        Principal[] principals = fetchPrincipals(principal);

        try {
            checkAssociatePermissions(roles, principals);
        }
        catch (InvalidArgumentException iae) {
            TRACE_LOG.log(Level.VERBOSE,
                    "unlinkPrincipals attempted on roles and principals that are not in the same realm", iae);
        }

        for (Principal element : principals) {
            boolean unlinked = false;

            for (int i = 0; i < role.length; i++) {
                try {
                    roleDAL.unlinkRolePrincipal(role[i], element.getGuid());
                    logAssociateEvents(AdminActionKey.UNLINK_PRINCIPAL_ADMIN_ROLE, roles[i], element);
                    unlinked = true;
                }
                catch (DataNotFoundException dnfe) {
                    // With ignoreNotLinked false, the first missing link aborts the call; earlier
                    // unlinks of this call stay done.
                    if (!ignoreNotLinked) {
                        throw dnfe;
                    }
                }
            }
            if (unlinked) {
                rtCache.flushEntry(element.getGuid().getId());
                // The administrator flag is cleared only when the principal has no roles left at
                // all.
                if (roleDAL.countUserRoles(element.getGuid()) == 0) {
                    principalAdmin.trustedSetAdministratorFlag(element.getGuid(), false);
                }
            }
        }
    }


    /**
     * Full role data, converted one by one; limit bounds the store queries in searchRoles.
     */
    @Override
    public AdminRole[] search(GUID domainID, Filter filter, int limit) {
        List<AdminRoleAccessDTO> data = searchRoles(domainID, filter, false, limit);
        AdminRole[] results = new AdminRole[data.size()];

        int i = 0;
        Iterator<AdminRoleAccessDTO> iter = data.iterator();

        while (iter.hasNext()) {
            results[i] = AdminRoleConverter.convert(iter.next());
            i++;
        }

        return results;
    }


    /**
     * Counts the roles the caller may see in the domain and its descendants, up to maxElement
     * (-1 for no limit).
     */
    @Override
    public int count(GUID sdKey, Filter srchFilter, int maxElement) throws UnexpectedDataStoreException {
        // Any negative maxElement means no limit; summary rows are enough because only the size is
        // used.
        return searchRoles(sdKey, srchFilter, true, maxElement < 0 ? Integer.MAX_VALUE : maxElement).size();
    }


    /**
     * Gives the page of roles (summary data) that starts at the request's offset and holds at
     * most its page size, with the total number of roles found.
     */
    @Override
    public PagedSearchResult pagedSearch(GUID securityDomainId, Filter searchFilter, PagedSearchRequest pagedSearchRequest)
            throws UnexpectedDataStoreException {
        // Every matching summary row is fetched and then sliced in memory.
        List<AdminRoleAccessDTO> data = searchRoles(securityDomainId, searchFilter, true, Integer.MAX_VALUE);
        // Offset is clamped to [0, size]: with 45 rows, offset 40 and page size 10 give rows 40 to
        // 44 and hasMore false, while offset 60 gives an empty page.
        int from = Math.min(Math.max(pagedSearchRequest.getOffset(), 0), data.size());
        int to = Math.min(from + pagedSearchRequest.getPageSize(), data.size());
        List<AdminRoleAccessDTO> page = data.subList(from, to);
        AdminRoleBase[] roles = new AdminRoleBase[page.size()];
        String[] guids = new String[page.size()];
        for (int i = 0; i < roles.length; i++) {
            roles[i] = AdminRoleConverter.convertToBase(page.get(i));
            // A role without a key leaves a null at its index in the id array.
            guids[i] = roles[i].getKey() == null ? null : roles[i].getKey().getId();
        }
        // The total passed is data.size(), the full number of matches, not the page length.
        PagedSearchResult result = new PagedSearchResult(data.size(), guids, roles);
        result.setPagedResult(roles);
        result.setPageSize(pagedSearchRequest.getPageSize());
        result.setHasMore(to < data.size());
        return result;
    }


    /**
     * Same query as search, but only summary rows, converted to AdminRoleBase.
     */
    @Override
    public AdminRoleBase[] lwSearch(GUID domainID, Filter filter, int limit) {
        List<AdminRoleAccessDTO> data = searchRoles(domainID, filter, true, limit);
        AdminRoleBase[] results = new AdminRoleBase[data.size()];

        int i = 0;
        Iterator<AdminRoleAccessDTO> iter = data.iterator();

        while (iter.hasNext()) {
            results[i] = AdminRoleConverter.convertToBase(iter.next());
            i++;
        }

        return results;
    }


    /**
     * Only a system or super admin caller may list role ids by permission; others get a failed
     * audit record naming the domain and then InsufficientPrivilegeException. includeParents goes
     * to the store unchanged.
     */
    @Override
    public List<GUID> search(GUID domainID, PermissionType[] permissions, boolean includeParents)
            throws InsufficientPrivilegeException, UnexpectedDataStoreException {
        if (!authorization.isSystemOrSuperAdmin()) {
            SecurityDomain logDomain = new SecurityDomain();
            logDomain.setKey(domainID);
            AUDIT_LOG.logAdminEvent(AdminActionKey.READ_ADMIN_ROLE, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                    logDomain.getDomainObjectDetails(), null, new String[0]);
            throw new InsufficientPrivilegeException("Read all admin roles in security "
                    + "domain and its parents action is unauthorized");
        }

        return roleDAL.searchAdminRole(domainID, permissions, includeParents);
    }


    /**
     * Limits the search to the domains in domainID's relation set that the caller may see for
     * ADMIN_ROLE. Their ids are ORed into OWNER_ID filters in batches of 20, and the loop stops
     * once limit rows are collected.
     */
    private List<AdminRoleAccessDTO> searchRoles(GUID domainID, Filter filter, boolean summaryDataOnly, int limit) {
        Collection<GUID> descendants = securityDomainAdmin.trustedGetRelations(domainID);
        GUID[] visible = authorization.filterVisibleDomains("ADMIN_ROLE", descendants.toArray(new GUID[0]));

        // No visible domain, or an unknown domainID below, gives an empty list instead of an
        // exception.
        if (visible.length <= 0) {
            return Collections.emptyList();
        }

        boolean includeSA = false;
        try {
            SecurityDomain domain = securityDomainAdmin.trustedLookup(domainID);
            ResourceData resource = new ResourceData("ADMIN_ROLE", domain.getKey());
            // SYSTEM-owned roles are included only when the search starts at a top-level domain on
            // which the caller holds ADMIN_ROLE READ.
            includeSA = domain.isTopLevel() && authorization.checkAccess("READ", resource);
        }
        catch (DataNotFoundException dnfe) {
            return Collections.emptyList();
        }

        List<AdminRoleAccessDTO> result = new LinkedList<>();
        Filter domainFilter;
        int batchSize = 20;
        // Ceiling division: 45 visible domains give (45 + 19) / 20 = 3 batches of 20, 20 and 5
        // ids.
        int numBatch = (visible.length + batchSize - 1) / batchSize;

        for (int i = 0; i < numBatch; i++) {
            // Each batch starts from Filter.not(Filter.empty()) and ORs its own owner ids onto it.
            domainFilter = Filter.not(Filter.empty());
            for (int j = i * 20; j < (i + 1) * 20 && j < visible.length; j++) {
                domainFilter = Filter.or(domainFilter, Filter.equal("OWNER_ID", visible[j].getId()));
            }

            // The SYSTEM owner is added to the first batch only, so those roles are fetched once.
            if (i == 0 && includeSA) {
                domainFilter = Filter.or(domainFilter, Filter.equal("OWNER_ID", "SYSTEM"));
            }
            // The caller's filter is ANDed with the batch's owner filter, and the store is asked
            // only for the rows still missing toward limit.
            result.addAll(roleDAL.searchAdminRole(Filter.and(filter, domainFilter), summaryDataOnly,
                    (limit - result.size())));
            if (result.size() >= limit) {
                break;
            }
        }

        return result;
    }


    /**
     * Deletes every role of a domain after checking all of them: first DELETE access on the
     * domain, then for each role found the overview rule, no super admin role and no read-only
     * role. Any failure aborts before anything is deleted.
     */
    @Override
    public void deleteAdminRoles(GUID domain) throws ConcurrentUpdateException, InsufficientPrivilegeException,
            InvalidArgumentException {
        ResourceData resource = new ResourceData("ADMIN_ROLE", domain);
        SecurityDomain logDomain = new SecurityDomain();
        logDomain.setKey(domain);

        if (!authorization.checkAccess("DELETE", resource)) {
            AUDIT_LOG.logAdminEvent(AdminActionKey.DELETE_ADMIN_ROLE, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                    logDomain.getDomainObjectDetails(), null, new String[0]);
            throw new InsufficientPrivilegeException("Delete all admin role in security domain action unauthorized");
        }

        Collection<GUID> children = securityDomainAdmin.getRelations(domain);
        Filter domainFilter = Filter.empty();
        Iterator<GUID> iter;
        int batch = 25;
        int size = 0;
        Map<GUID, GUID> relations = null;

        try {
            // An unknown domain makes the whole call return without deleting anything.
            relations = getSDRelations(domain);
        }
        catch (DataNotFoundException dnfe) {
            return;
        }

        // The counter is checked before it is incremented and is reset to 0 before the increment.
        // The first query therefore holds 26 domain ids and later ones 25, and the last child
        // always sends what is left.
        for (iter = children.iterator(); iter.hasNext();) {
            domainFilter = Filter.or(domainFilter, Filter.equal("OWNER_ID", iter.next().getId()));
            if ((size >= batch) || !iter.hasNext()) {
                List<AdminRoleAccessDTO> roles = roleDAL.searchAdminRole(domainFilter, false, Integer.MAX_VALUE);
                for (AdminRoleAccessDTO roleDTO : roles) {
                    AdminRole role = AdminRoleConverter.convert(roleDTO);
                    checkOverviewRule(role, relations);
                    if (role.isSuperAdminRole()) {
                        throw new InvalidArgumentException("Trying to delete a super admin role",
                                "ADMIN_ROLE_ILLEGAL_SUPER_ADMIN_ROLE_OPERATION");
                    }

                    if (role.isReadOnly()) {
                        throw new InsufficientPrivilegeException("Read-only role cannot be deleted",
                                "READ_ONLY_ROLE_CANNOT_BE_DELETED");
                    }
                }
                // Reset so the next batch ORs only its own owner ids.
                domainFilter = Filter.empty();
                size = 0;
            }
            size++;
        }

        // One store call removes the roles and returns their former users; both caches are flushed
        // entirely because many role ids are affected.
        Set<GUID> formerUsers = roleDAL.deleteAdminRoleInSecurityDomain(domain);
        flushCache(null);

        // Former users left without roles lose the administrator flag; those no longer found are
        // skipped.
        for (GUID guid : formerUsers) {
            if (roleDAL.countUserRoles(guid) == 0) {
                try {
                    principalAdmin.trustedSetAdministratorFlag(guid, false);
                }
                catch (DataNotFoundException e) {
                    // ignore
                }
            }
        }
    }


    /**
     * For each role-principal pair, checks LINK_UNLINK on a two-part resource made of the role's
     * domain and the principal's domain, identity source and values. Each role must also pass the
     * overview rule. Empty role or principal arrays return at once without any checks.
     */
    private void checkAssociatePermissions(AdminRole[] roles, Principal[] principals)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        if ((roles.length <= 0) || (principals.length <= 0)) {
            return;
        }

        // The two ResourceData objects are reused and overwritten for every pair.
        ResourceData[] resources = new ResourceData[2];

        resources[0] = new ResourceData("ADMIN_ROLE");
        resources[1] = new ResourceData("PRINCIPAL");
        Map<GUID, GUID> relations = null;
        InvalidArgumentException realmMismatch = null;

        for (AdminRole adminRole : roles) {
            resources[0].setSecurityDomain(adminRole.getSecurityDomain());

            GUID roleRealm = null;
            if (adminRole.getSecurityDomain() != null && adminRole.getSecurityDomain().getId() != null) {
                // the role's security domain may not be set
                roleRealm = securityDomainAdmin.getSecurityDomainRootId(adminRole.getSecurityDomain());
            }
            // Relations are built once, from the realm of the first role that has a domain. If no
            // role has one, relations stays null, and a non-system caller without a super admin
            // role then fails the overview rule for any role that has permissions.
            if ((relations == null) && (roleRealm != null)) {
                relations = getSDRelations(roleRealm);
            }

            checkOverviewRule(adminRole, relations);

            for (Principal principal : principals) {
                try {
                    GUID principalRealm = securityDomainAdmin.getSecurityDomainRootId(principal.getSecurityDomain());
                    // Only the first realm mismatch is kept, and it is thrown after every pair
                    // passed its privilege check, so a privilege refusal wins over a mismatch.
                    if ((realmMismatch == null) && (roleRealm != null) && !(roleRealm.equals(principalRealm))) {
                        realmMismatch = new InvalidArgumentException("All the admin roles and principals must be from the same realm",
                                "ADMIN_ROLE_PRINCIPAL_REALM_DIFFERENT",
                                new Object[]{adminRole.getName(), adminRole.getKey().toString(), principal.getUserID(),
                                        principal.getGuid().toString()});
                    }

                    resources[1].setSecurityDomain(principal.getSecurityDomain());
                    resources[1].setIdentitySource(principal.getIdentitySource());
                    resources[1].setResourceValues(new PrincipalValues(principal));

                }
                catch (DataNotFoundException onfe) {
                    // A principal whose domain root cannot be resolved is reported as a privilege
                    // failure.
                    throw new InsufficientPrivilegeException("INSUFFICIENT_PRIVILEGE");
                }

                // security check
                try {
                    if (!authorization.checkAccess("LINK_UNLINK", resources)) {
                        // A refused pair is audited first; if that audit write fails,
                        // AuditLogFailureException is thrown instead of the privilege exception.
                        if (!AUDIT_LOG.logAdminEvent(AdminActionKey.LINK_PRINCIPAL_ADMIN_ROLE, Result.FAIL,
                                ReasonKey.INSUFFICIENT_PRIVILEGE, adminRole.getDomainObjectDetails(),
                                principal.getDomainObjectDetails(), new String[0])) {
                            throw new AuditLogFailureException();
                        }
                        throw new InsufficientPrivilegeException("Insufficient privilege to assign role to principal");
                    }
                }
                catch (UnexpectedDataStoreException ude) {
                    TRACE_LOG.log(Level.VERBOSE, "Privilege check failed due to unexpected database exception", ude);
                    throw ude;
                }

            }
        }

        if (realmMismatch != null) {
            throw realmMismatch;
        }
    }


    /**
     * Builds a child-to-parent map over all relations of the realm that contains domain. For
     * example, root R with child A and grandchild B gives {R -> parent id of R, A -> R, B -> A}.
     * Callers walk upward with get() until they meet a target or get null.
     */
    private Map<GUID, GUID> getSDRelations(GUID domain) throws DataNotFoundException {
        HashMap<GUID, GUID> links = new HashMap<>();
        try {
            Collection<GUID> relations = securityDomainAdmin.trustedGetRelations(securityDomainAdmin
                    .getSecurityDomainRootId(domain));
            for (GUID relation : relations) {
                SecurityDomain secDomain = securityDomainAdmin.trustedLookup(relation);

                links.put(secDomain.getKey(), secDomain.getParentId());
            }
            return links;
        }
        catch (DataNotFoundException dnfe) {
            // Traced at WARN and rethrown; each caller decides how to report the missing domain.
            if (TRACE_LOG.isEnabled(Level.WARN)) {
                TRACE_LOG.log(Level.WARN, "Check of admin role parameters failed on lookup of security domain = "
                        + domain, dnfe);
            }
            throw dnfe;
        }

    }


    /**
     * Each identity source in the role's scope must be one of the sources getIdentitySources
     * returns for the role's realm; a null or empty scope passes, and an unknown domain becomes
     * InvalidArgumentException.
     */
    private void checkISRestriction(AdminRole role) throws InvalidArgumentException {
        try {
            GUID[] roleIS = role.getIdentitySourceScope();

            if ((roleIS == null) || (roleIS.length == 0)) {
                return;
            }

            GUID realmID = securityDomainAdmin.getSecurityDomainRootId(role.getSecurityDomain());
            IdentitySource[] realmIS = isAdmin.getIdentitySources(realmID, false);
            boolean found = false;

            for (int i = roleIS.length - 1; i >= 0; i--) {
                found = false;
                for (int j = realmIS.length - 1; j >= 0; j--) {
                    if (realmIS[j].getGuid().equals(roleIS[i])) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    throw new InvalidArgumentException("One of the specified identity sources "
                            + "in the scope if not associated with the realm", "ADMIN_ROLE_INVALID_IS_SCOPE",
                            new Object[]{roleIS[i].getId()});
                }
            }
        }
        catch (DataNotFoundException dnfe) {
            TRACE_LOG.log(Level.WARN, "Check of admin role parameters failed on lookup of security domain = "
                    + role.getSecurityDomain(), dnfe);

            throw new InvalidArgumentException("The security domain does not exist.",
                    "ADMIN_ROLE_SECURITYDOMAIN_REQUIRED", new Object[]{role.getSecurityDomain().getId()});
        }
    }


    /**
     * Returns true or throws, never false, which lets callers use it inside boolean conditions.
     * For a super admin role the checked domain is the caller's realm root when the caller can be
     * resolved; otherwise it is the role's own domain.
     */
    private boolean checkAccess(String action, AdminRole role, AdminActionKey actionKey)
            throws InsufficientPrivilegeException {
        GUID roleDomain = role.getSecurityDomain();
        if (role.isSuperAdminRole()) { // use the caller's realm if it's available
            RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
            if (principal != null && principal.getGuid() != null) {
                try {
                    Principal princ = principalAdmin.trustedLookup(principal.getGuid());
                    roleDomain = securityDomainAdmin.getSecurityDomainRootId(princ.getSecurityDomain());
                }
                catch (DataNotFoundException dnfe) {
                    // ignore will do check on role domain
                }
            }
        }
        ResourceData resource = new ResourceData("ADMIN_ROLE", roleDomain);

        if (!authorization.checkAccess(action, resource)) {
            // If the audit write fails, AuditLogFailureException is thrown instead of
            // InsufficientPrivilegeException.
            if (!AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                    role.getDomainObjectDetails(), null, new String[0])) {
                throw new AuditLogFailureException();
            }
            throw new InsufficientPrivilegeException("Requested " + action + " admin role action unauthorized");
        }

        return true;
    }


    /**
     * Exclusion sets for create and update on the same resource must be equal. The view exclusions
     * must be a subset of the edit exclusions, so nothing hidden from view is editable. equalAdd
     * stays false once any comparison fails.
     */
    private static void checkAttributeRestrictionRule(AdminRole role) throws InvalidArgumentException {
        String errorMsg = "The excluded attributes on add and update permissions must be the same";

        Permission[] permissions = role.getPermissions();
        if ((permissions == null) || (permissions.length == 0)) {
            return;
        }
        boolean equalAdd = true;
        Set<GUID> editUser = null;
        Set<GUID> viewUser = null;
        Set<GUID> editGroup = null;
        Set<GUID> viewGroup = null;

        PermissionType type;
        // Since add and update run checkDuplicateRule first, each type appears once, so at most
        // one create/update pair is compared per resource and each view set is taken once.
        for (int i = permissions.length - 1; i >= 0; i--) {
            type = permissions[i].getPermissionType();
            if (type.isAllowExclusion()) {
                if (type.equals(PermissionType.CREATE_PRINCIPAL) || type.equals(PermissionType.UPDATE_PRINCIPAL)) {
                    if (editUser == null) {
                        editUser = permissions[i].getExcludedAttributes();
                    }
                    else {
                        equalAdd = equalAdd && editUser.equals(permissions[i].getExcludedAttributes());
                    }
                }
                else if (type.equals(PermissionType.VIEW_PRINCIPAL)) {
                    viewUser = permissions[i].getExcludedAttributes();
                }
                else if (type.equals(PermissionType.CREATE_GROUP) || type.equals(PermissionType.UPDATE_GROUP)) {
                    if (editGroup == null) {
                        editGroup = permissions[i].getExcludedAttributes();
                    }
                    else {
                        equalAdd = equalAdd && editGroup.equals(permissions[i].getExcludedAttributes());
                    }
                }
                else if (type.equals(PermissionType.VIEW_GROUP)) {
                    viewGroup = permissions[i].getExcludedAttributes();
                }
            }
        }
        // Example: create and update excluding {a, b} with view excluding {a} passes; view
        // excluding {c} fails because {c} is not within {a, b}. A set missing on either side skips
        // its subset test.
        if (!equalAdd
                || !(editUser == null || viewUser == null || editUser.containsAll(viewUser))
                || !(editGroup == null || viewGroup == null || editGroup.containsAll(viewGroup))) {
            throw new InvalidArgumentException(errorMsg, "ADMIN_ROLE_INVALID_ATTR_EXCLUSIONS");
        }
    }


    /**
     * Walks each scope entry up the parent map until it reaches the role's domain; reaching null,
     * which also happens for an entry missing from the map, rejects the role. Example: role domain
     * A and scope entry C with C -> B -> A passes.
     */
    private static void checkDomainRule(AdminRole role, Map<GUID, GUID> relations) throws InvalidArgumentException {
        String errorMsg = "The security domain of the admin role must be an ancestor of all the domains in"
                + " the domain scope";
        // domains in the scope must descend from the underlying domain of role
        GUID securityDomain = role.getSecurityDomain();
        GUID[] domainScope = role.getSecurityDomainScope();
        Object child;
        // A null scope passes here; checkArguments already demands a non-empty one for add and
        // update.
        if (domainScope == null) {
            return;
        }
        for (int i = domainScope.length - 1; i >= 0; i--) {
            child = domainScope[i];
            while (!securityDomain.equals(child)) {
                child = relations.get(child);
                if (child == null) {
                    throw new InvalidArgumentException(errorMsg, "ADMIN_ROLE_INVALID_DOMAIN_SCOPE");
                }
            }
        }
    }


    // keep only the highest level containers
    private static void removeDuplicateDomain(AdminRole role, Map<GUID, GUID> relations) {
        // Scopes with zero or one entry are left as they are.
        GUID[] domainScope = role.getSecurityDomainScope();
        if (domainScope == null || domainScope.length <= 1) {
            return;
        }

        ArrayList<GUID> keepers = new ArrayList<>(domainScope.length);
        boolean found;
        GUID ancestor;

        // An entry is dropped when any of its ancestors is also in the scope: [R, D1, D2] with D1
        // under R and D2 under D1 keeps only [R]. Keepers are collected from the end, so their
        // order is reversed.
        for (int i = domainScope.length - 1; i >= 0; i--) {
            ancestor = relations.get(domainScope[i]);
            found = false;
            while ((ancestor != null) && !found) {
                for (int j = domainScope.length - 1; j >= 0; j--) {
                    if (domainScope[j].equals(ancestor)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ancestor = relations.get(ancestor);
                }
            }
            if (!found) {
                keepers.add(domainScope[i]);
            }
        }

        role.setSecurityDomainScope(keepers.toArray(new GUID[0]));
    }


    /**
     * Rejects repeated permission types and repeated entries in either scope; a null scope passes.
     */
    private static void checkDuplicateRule(AdminRole role) throws InvalidArgumentException {
        Permission[] permissions = role.getPermissions();
        PermissionType[] types = new PermissionType[permissions.length];

        for (int i = permissions.length - 1; i >= 0; i--) {
            types[i] = permissions[i].getPermissionType();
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
     * Compares every pair with equals, so the work grows with the square of the length; null or
     * one-element arrays have no duplicates.
     */
    private static boolean containsDuplicates(Object[] values) {
        if (values == null || values.length <= 1) {
            return false;
        }

        for (int i = values.length - 1; i >= 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                if (values[i].equals(values[j])) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Success audit for one role-principal pair; a false return throws AuditLogFailureException
     * after the store change has already been made.
     */
    private void logAssociateEvents(AdminActionKey actionKey, AdminRole role, Principal principal) {
        if (!AUDIT_LOG.logAdminEvent(actionKey, role.getDomainObjectDetails(), principal.getDomainObjectDetails(),
                new String[0])) {
            throw new AuditLogFailureException();
        }
    }


    /**
     * Success audit for one role; a false return throws AuditLogFailureException after the store
     * change.
     */
    private void log(AdminActionKey actionKey, AdminRole role) {
        if (!AUDIT_LOG.logAdminEvent(actionKey, role.getDomainObjectDetails(), new String[0])) {
            throw new AuditLogFailureException();
        }
    }


    /**
     * A null or blank condition references nothing. Otherwise the condition is compiled against
     * the attribute types and its referenced variable names are returned. A compile failure
     * becomes InvalidArgumentException carrying the parameters of the condition exception.
     */
    private Set<String> checkCondition(String condition, AttributeDataTypes types) throws InvalidArgumentException {
        boolean checkCondition = (condition == null) ? false : condition.trim().length() > 0;

        if (!checkCondition) {
            return Collections.emptySet();
        }

        try {
            return scopeEval.compileAndValidate(condition, types).getReferencedVariableNames();
        }
        catch (InvalidConditionException ice) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.INFO, "Caught InvalidConditionException for the following condition", condition,
                        types.toString(), ice.getMessage());
            }
            throw new InvalidArgumentException("The specified condition is invalid",
                    "INVALID_SCOPE_RESTRICTION_CONDITION", ice.getParameters());
        }

    }


    /**
     * Builds a new AttributeTypes for the domain on every call; nothing is reused between calls.
     */
    private AttributeTypes getAttributeMap(GUID domainID) {
        return new AttributeTypes(domainID);
    }


    /**
     * Validates a role for add or update and normalizes it in place: a blank description or
     * restriction becomes null.
     */
    private void checkArguments(AdminRole role) throws InvalidArgumentException {
        validator.validate(role);
        if (role.getDescription() != null) {
            int descLength = role.getDescription().trim().length();
            if (descLength == 0) {
                role.setDescription(null);
            }
        }

        if (role.getGroupRestriction() != null) {
            int restLength = role.getGroupRestriction().trim().length();
            if (restLength == 0) {
                role.setGroupRestriction(null);
            }
        }

        if (role.getPrincipalRestriction() != null) {
            int restLength = role.getPrincipalRestriction().trim().length();
            if (restLength == 0) {
                role.setPrincipalRestriction(null);
            }
        }

        // Super admin roles can never be created or changed through add or update.
        if (role.isSuperAdminRole()) {
            throw new InvalidArgumentException("Trying to create or modify a super admin role",
                    "ADMIN_ROLE_ILLEGAL_SUPER_ADMIN_ROLE_OPERATION");
        }

        GUID[] sdScope = role.getSecurityDomainScope();
        boolean ownerScopeEqual = false;
        boolean realmScope;
        if ((sdScope == null) || (sdScope.length == 0)) {
            throw new InvalidArgumentException("Role's security domain scope is missing",
                    "ADMIN_ROLE_INVALID_DOMAIN_SCOPE");
        }
        // ownerScopeEqual records whether the scope names the role's own domain; a null entry is
        // rejected.
        for (GUID element : sdScope) {
            if (role.getSecurityDomain().equals(element)) {
                ownerScopeEqual = true;
            }
            else if (element == null) {
                throw new InvalidArgumentException("One of the admin role's "
                        + "security domain scope value is null", "ADMIN_ROLE_INVALID_DOMAIN_SCOPE");
            }
        }

        SecurityDomain domain = null;
        try {
            domain = securityDomainAdmin.trustedLookup(role.getSecurityDomain());
        }
        catch (DataNotFoundException dnfe) {
            throw new InvalidArgumentException("The security domain does not exist.",
                    "ADMIN_ROLE_SECURITYDOMAIN_REQUIRED", new Object[]{role.getSecurityDomain().getTypedGuid()});
        }
        // Realm scope means the role lives in a top-level domain and includes that domain in its
        // scope; without it, any permission whose type is realm-scope-only is refused.
        realmScope = domain.isTopLevel() && ownerScopeEqual;
        if (!realmScope) {
            Permission[] perm = role.getPermissions();
            if (perm != null) {
                for (Permission element : perm) {
                    if (element.getPermissionType().isRealmScopeOnly()) {
                        throw new InvalidArgumentException(
                                "One of the permissions is realm scope only. "
                                        + "Unable to add it to a role withoug realm scope.",
                                "ADMIN_ROLE_PERMISSION_REALM_SCOPE_ONLY",
                                new Object[]{element.getPermissionType().toString()});
                    }
                }
            }
        }

        GUID[] isScope = role.getIdentitySourceScope();

        // A null identity source scope is allowed; null entries inside it are not.
        if (isScope != null) {
            for (GUID element : isScope) {
                if (element == null) {
                    throw new InvalidArgumentException("One of the admin role's "
                            + "identity scope value is null", "ADMIN_ROLE_INVALID_IS_SCOPE");
                }
            }
        }
    }


    /**
     * Chooses which permissions of the updated role must pass the delegation check. A changed
     * domain scope selects all of them. Otherwise a permission is selected when equals finds no
     * match among the old ones, or when it applies to GROUP or PRINCIPAL and the matching
     * restriction changed. A changed identity source scope counts as a change of both
     * restrictions.
     */
    private List<Permission> getNewPermissions(AdminRole role, AdminRole oldRole) {
        boolean changedDomainScope = !sameArray(role.getSecurityDomainScope(), oldRole.getSecurityDomainScope());
        boolean changedISScope = !sameArray(role.getIdentitySourceScope(), oldRole.getIdentitySourceScope());
        boolean changedGroupRestriction = changedISScope
                || ((oldRole.getGroupRestriction() == null) ? (role.getGroupRestriction() != null) : !oldRole
                        .getGroupRestriction().equals(role.getGroupRestriction()));
        boolean changedPrincipalRestriction = changedISScope
                || ((oldRole.getPrincipalRestriction() == null) ? (role.getPrincipalRestriction() != null) : !oldRole
                        .getPrincipalRestriction().equals(role.getPrincipalRestriction()));
        List<Permission> oldPermissions = Arrays.asList(oldRole.getPermissions());

        List<Permission> newPermissions;

        if (changedDomainScope) {
            newPermissions = Arrays.asList(role.getPermissions());
        }
        else {
            // search for new or changed permissions in the role
            newPermissions = new LinkedList<>();
            Permission[] permissions = role.getPermissions();
            Permission perm;

            for (int i = permissions.length - 1; i >= 0; i--) {
                perm = permissions[i];

                // Example: if only the group restriction changed, a GROUP permission that existed
                // before is still selected, while an unchanged PRINCIPAL permission is not.
                if ((changedGroupRestriction && perm.getPermissionType().appliesTo("GROUP"))
                        || (changedPrincipalRestriction && perm.getPermissionType().appliesTo("PRINCIPAL"))) {
                    newPermissions.add(perm);
                }
                else if (!oldPermissions.contains(perm)) {
                    newPermissions.add(perm);
                }
            }
        }
        return newPermissions;
    }


    /**
     * Ignores order: [A, B] and [B, A] match, two nulls match, and null never matches an array,
     * even an empty one.
     */
    private boolean sameArray(Object[] array1, Object[] array2) {
        return (array1 == null && array2 == null)
                || (array1 != null && array2 != null && array1.length == array2.length && Arrays.asList(
                        array1).containsAll(Arrays.asList(array2)));
    }


    /**
     * Add-time delegation: the caller's delegable roles must cover all permissions of the new
     * role.
     */
    private boolean checkDelegationRule(AdminRole role, Map<GUID, GUID> relations)
            throws InsufficientPrivilegeException {

        if (!checkBroaderPermissions(role, role.getPermissions(), relations, true)) {
            throw new InsufficientPrivilegeException("Insufficient Privilege to Delegate",
                    "ADMIN_ROLE_INSUFFICIENT_PRIVILEGE_TO_DELEGATE", new Object[0]);
        }
        return true;
    }


    /**
     * Update-time delegation covers only the permissions that getNewPermissions selects; an empty
     * selection passes.
     */
    private boolean checkDelegationRule(AdminRole role, AdminRole oldRole, Map<GUID, GUID> relations)
            throws InsufficientPrivilegeException {
        List<Permission> changedPermissions = getNewPermissions(role, oldRole);

        Permission[] permissions = changedPermissions.toArray(new Permission[0]);

        if (!checkBroaderPermissions(role, permissions, relations, true)) {
            throw new InsufficientPrivilegeException("Insufficient Privilege to Delegate",
                    "ADMIN_ROLE_INSUFFICIENT_PRIVILEGE_TO_DELEGATE");
        }

        return true;
    }


    /**
     * Overview rule: the caller's roles, delegable or not, must cover all of the role's
     * permissions.
     */
    private boolean checkOverviewRule(AdminRole role, Map<GUID, GUID> relations) throws InsufficientPrivilegeException {
        if (!checkBroaderPermissions(role, role.getPermissions(), relations, false)) {
            throw new InsufficientPrivilegeException("Administrative privileges not broader than the admin role");
        }
        return true;
    }


    /**
     * Decides whether the caller's own roles together cover the given permissions of role. System
     * callers and empty permission lists pass. Anonymous callers or callers without a GUID fail.
     * Holding any super admin role passes at once.
     */
    private boolean checkBroaderPermissions(AdminRole role, Permission[] permissions, Map relations,
            boolean delegableOnly) {
        if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
            return true;
        }

        if ((permissions == null) || (permissions.length == 0)) {
            return true;
        }
        RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();

        if (SecurityContext.isAnonymous(principal) || principal.getGuid() == null) {
            return false;
        }

        AdminRole[] adminRoles = null;
        try {
            adminRoles = getAdminRolesForPrincipal(principal.getGuid());
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Admin has  " + adminRoles.length + " roles.");
            }
        }
        catch (DataNotFoundException dnfe) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Admin with ID =   " + principal.getGuid()
                        + " could not be found.");
            }
            return false;
        }

        Map<PermissionType, List<Set<GUID>>> adminPermMap = new HashMap<>();
        AdminRole adminRole;
        for (int i = adminRoles.length - 1; i >= 0; i--) {
            adminRole = adminRoles[i];
            if (adminRole.isSuperAdminRole()) {
                return true;
            }

            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Role " + i + " has GUID = " + adminRole.getKey());
            }

            // A caller role counts only if its domain scope covers every domain in role's scope
            // and, when delegableOnly is set, it is delegable.
            if ((relations == null) || !compareSDScopes(adminRole, role, relations)
                    || (delegableOnly && !adminRole.isDelegable())) {
                continue;
            }

            // Identity source scope and restriction conditions are judged once per caller role and
            // then applied to each of its permissions.
            boolean broaderISScope = compareISScopes(adminRole, role);
            AttributeTypes types = getAttributeMap(adminRole.getSecurityDomain());
            boolean lessPrincipalCond = compareCondition(adminRole.getPrincipalRestriction(),
                    role.getPrincipalRestriction(), types);
            boolean lessGroupCond = compareCondition(adminRole.getGroupRestriction(), role.getGroupRestriction(), types);
            Permission[] rolePerm = adminRole.getPermissions();
            PermissionType type;
            // A caller's GROUP or PRINCIPAL permission counts only if its identity source scope
            // contains role's and its matching restriction is absent or compares as covering
            // role's; other types are not affected.
            for (int j = rolePerm.length - 1; j >= 0; j--) {
                type = rolePerm[j].getPermissionType();
                // check IS & conditions

                if ((type.appliesTo("GROUP") && (!broaderISScope || !lessGroupCond))
                        || (type.appliesTo("PRINCIPAL") && (!broaderISScope || !lessPrincipalCond))) {
                    continue; // does not qualify
                }

                // Types without exclusions map to an empty list, which containsAll tests only for
                // presence; exclusion types collect one excluded-attribute set per qualifying
                // caller permission.
                List<Set<GUID>> value = Collections.emptyList();
                if (type.isAllowExclusion()) {
                    value = adminPermMap.get(type);
                    if (value == null) {
                        value = new LinkedList<>();
                    }
                    value.add(rolePerm[j].getExcludedAttributes());
                }
                adminPermMap.put(rolePerm[j].getPermissionType(), value);
            }
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Role = " + adminRole.getKey() + " added  with "
                        + adminRole.getPermissions().length + " permissions");
            }
        }

        // With null relations no caller role qualifies, so only the early exits above can give
        // true.
        if (relations == null) {
            return false;
        }

        return containsAll(adminPermMap, permissions);
    }


    /**
     * Every requested type must be held. For exclusion types, some held permission must exclude no
     * more than the requested one: a held permission excluding {x} covers a requested one
     * excluding {x, y}, but not one excluding nothing.
     */
    private boolean containsAll(Map<PermissionType, List<Set<GUID>>> permissionSet, Permission[] permissions) {
        for (int i = permissions.length - 1; i >= 0; i--) {
            if (!permissionSet.containsKey(permissions[i].getPermissionType())) {
                return false;
            }
            if (permissions[i].getPermissionType().isAllowExclusion()) {
                List<Set<GUID>> list = permissionSet.get(permissions[i].getPermissionType());

                Iterator excludedIter = list.iterator();
                Set<GUID> excludedAttr;
                do {
                    if (!excludedIter.hasNext()) {
                        return false;
                    }
                    excludedAttr = (Set<GUID>) excludedIter.next();
                }
                while (!permissions[i].getExcludedAttributes().containsAll(excludedAttr));
            }

        }
        return true;
    }


    /**
     * True when the first condition is blank and false when only the second is blank; otherwise
     * the condition service's scope comparison decides. Compile or comparison errors are audited
     * as system events and count as false.
     */
    private boolean compareCondition(String condition1, String condition2, AttributeDataTypes attrTypes) {
        Condition firstCondition = null;
        Condition secondCondition = null;
        boolean result = true;
        try {
            boolean hasCondition = (condition1 == null) ? false : condition1.trim().length() > 0;
            if (!hasCondition) {
                return result;
            }
            if ((condition2 == null) || (condition2.trim().length() == 0)) {
                return false;
            }
            firstCondition = scopeEval.compileAndValidate(condition1, attrTypes);
            secondCondition = scopeEval.compileAndValidate(condition2, attrTypes);
            result = scopeEval.compareScope(firstCondition, secondCondition);
            return result;
        }
        catch (InvalidConditionException ice) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.CONDITION_EVALUATION, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, ice, new String[]{condition1, condition2});
            result = false;
            return result;
        }
        catch (ScopeComparisonException sce) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.CONDITION_EVALUATION, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, sce, new String[]{condition1, condition2});
            result = false;
            return result;
        }
    }


    /**
     * True when role1's identity source scope contains all of role2's. A null scope counts as
     * empty.
     */
    private boolean compareISScopes(AdminRole role1, AdminRole role2) {
        GUID[] role2ISScope = role2.getIdentitySourceScope();
        GUID[] role1ISScope = role1.getIdentitySourceScope();

        // Example: role1 null and role2 [S] gives false; role1 [S, T] and role2 [S] gives true.
        if (role2ISScope == null || role1ISScope == null) {
            return role2ISScope == null || role2ISScope.length == 0;
        }
        return Arrays.asList(role1ISScope).containsAll(Arrays.asList(role2ISScope));
    }


    /**
     * True when every domain in role2's scope equals or lies under some domain in role1's scope,
     * found by walking parents in relations. Example: role1 scope [A] covers role2 scope [C] when
     * C -> B -> A. Both scopes must be non-null.
     */
    private boolean compareSDScopes(AdminRole role1, AdminRole role2, Map<GUID, GUID> relations) {
        GUID[] role2DomainScope = role2.getSecurityDomainScope();
        GUID[] role1DomainScope = role1.getSecurityDomainScope();
        boolean isSub;
        GUID ancestor;

        for (int i = role2DomainScope.length - 1; i >= 0; i--) {
            isSub = false;
            ancestor = role2DomainScope[i];
            while (ancestor != null && !isSub) {
                for (int j = role1DomainScope.length - 1; j >= 0; j--) {
                    if (role1DomainScope[j].equals(ancestor)) {
                        isSub = true;
                        break;
                    }
                }
                if (!isSub) {
                    ancestor = relations.get(ancestor);
                }
            }
            if (!isSub) {
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE, "Role with ID = " + role1.getKey() + "  does not have security "
                            + "domain = " + role2DomainScope[i] + " in its scope");
                }
                return false;
            }
        }
        return true;
    }


    /**
     * Keeps array positions, so roles[i] belongs to role[i]; one missing role aborts with
     * DataNotFoundException.
     */
    private AdminRole[] fetchAdminRoles(GUID[] role) throws DataNotFoundException {
        AdminRole[] roles = new AdminRole[role.length];
        for (int i = roles.length - 1; i >= 0; i--) {
            roles[i] = trustedLookup(role[i]);
        }
        return roles;
    }


    /**
     * Keeps the same index alignment for principals, which are looked up without an identity
     * source.
     */
    private Principal[] fetchPrincipals(GUID[] principal) throws DataNotFoundException {
        Principal[] principals = new Principal[principal.length];
        for (int i = principal.length - 1; i >= 0; i--) {
            principals[i] = principalAdmin.trustedLookup(null, principal[i]);
        }
        return principals;
    }


    /**
     * A null id flushes both caches entirely; otherwise only the role's rtCache group and its
     * roleCache entry are dropped.
     */
    private void flushCache(GUID roleID) {
        if (roleID == null) {
            this.rtCache.flushAll();
            this.roleCache.flushAll();
        }
        else {
            this.rtCache.flushGroup(roleID.getId());
            this.roleCache.flushEntry(roleID.getId());
        }
    }


    /**
     * Name of the current principal, stored as the role's last modifier.
     */
    private static String getAdminName() {
        return SecurityContext.getCurrentPrincipal().getName();
    }


    /**
     * Maps every attribute that the identity source defines for the resource kind to the caller's
     * rights on one principal or group: NONE, READ or READ:UPDATE. Only PRINCIPAL and GROUP are
     * accepted; any other value throws IllegalArgumentException.
     */
    @Override
    public Map<GUID, String> getAttributeRestrition(String adminResource, GUID guid, GUID identitySource)
            throws DataNotFoundException {
        Principal principal = null;
        Group group = null;
        ResourceData resource = new ResourceData();
        resource.setAdminResource(adminResource);

        if ("PRINCIPAL".equals(adminResource)) {
            principal = principalAdmin.trustedLookup(identitySource, guid);
            resource.setSecurityDomain(principal.getSecurityDomain());
            resource.setIdentitySource(principal.getIdentitySource());
            resource.setResourceValues(new PrincipalValues(principal));
        }
        else if ("GROUP".equals(adminResource)) {
            group = groupAdmin.trustedLookup(guid);
            resource.setSecurityDomain(group.getSecurityDomain());
            resource.setIdentitySource(group.getIdentitySourceGuid());
            resource.setResourceValues(new GroupValues(group));
        }
        else {
            throw new IllegalArgumentException("Invalid Administrative Resource. Only GROUP or PRINCIPAL"
                    + "allowed");
        }
        // Definitions come from the identitySource argument, also for groups, whose own identity
        // source is used only in the authorization resource.
        AttributeDefinition[] attrDefinition = attributeAdmin
                .trustedGetAttributesForIdentitySource(identitySource, adminResource, false);
        GUID[] attrIds = new GUID[attrDefinition.length];

        for (int i = attrDefinition.length - 1; i >= 0; i--) {
            attrIds[i] = attrDefinition[i].getGuid();
        }
        GUID[] allowRead = authorization.filterAttributes("READ", resource, attrIds);
        GUID[] allowWrite = authorization.filterAttributes("UPDATE", resource, attrIds);
        // Sized at twice the count with load factor 0.5, so all entries fit without a resize.
        Map<GUID, String> result = new HashMap<>(attrIds.length * 2, 0.5f);

        // The passes overwrite in the order NONE, READ, READ:UPDATE, so an attribute that is both
        // readable and writable ends as READ:UPDATE, and so does one that is only writable.
        for (int i = attrIds.length - 1; i >= 0; i--) {
            result.put(attrIds[i], "NONE");
        }
        for (int i = allowRead.length - 1; i >= 0; i--) {
            result.put(allowRead[i], "READ");
        }
        for (int i = allowWrite.length - 1; i >= 0; i--) {
            result.put(allowWrite[i], "READ:UPDATE");
        }
        return result;
    }
}
