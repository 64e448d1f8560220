package com.rsa.ims.admin.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.CyclicGroupDependencyException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.GroupAccess;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.GroupDataAccessDTO;
import com.rsa.ims.admin.dal.OptimizedInternalMemberSearch;
import com.rsa.ims.admin.dal.PrincipalDataKeysDTO;
import com.rsa.ims.admin.dal.SystemISGroupAccess;
import com.rsa.ims.admin.dal.localis.ExternalPrincipalMemberOfLocalISGroup;
import com.rsa.ims.admin.dal.localis.LocalISGroupWithDomainGroupMemberSearch;
import com.rsa.ims.admin.dal.localis.search.LocalOsGroupSidConverter;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.LISGUID;
import com.rsa.ims.common.NISGUID;
import com.rsa.ims.common.SQLGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterPhysical;
import com.rsa.ims.common.util.collections.ChunkProcessingCallback;
import com.rsa.ims.common.util.collections.ChunkedProcessingTemplate;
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
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import com.rsa.command.InvalidSessionException;
import com.rsa.common.IterativeSearchException;
import com.rsa.ims.admin.SearchContext;

public class GroupAdministrationImpl implements GroupAdministration {

    /** The paged group searches, kept in the session note "groupSearchContext" */
    private final PagedSearches<Group> pagedSearches = new PagedSearches<Group>("groupSearchContext");
    /**
     * Used only for the verbose messages in internalGetMemberOfGroupsForPrincipal and in
     * RegisteredGroupDataCallback; that nested class is static, so it can reach only static
     * members such as this one.
     */
    static protected final TraceLog TRACE_LOG = TraceLog.getTraceLogger(GroupAdministrationImpl.class);

    /**
     * Receives admin events through auditLog and logPermissionError, where a rejected record
     * aborts the operation, and system events for failures that are recorded but not rethrown,
     * such as event publication errors and failed cleanups.
     */
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(GroupAdministrationImpl.class);

    /**
     * Chunk size handed to ChunkedProcessingTemplate when member keys are resolved, so each IN
     * filter built in searchMemberUserDetails and getMemberGroupDataInternalGroup lists the keys
     * of one chunk rather than a whole group's membership.
     */
    private static final int MEMBER_CHUNK_SIZE = 100;
      
    /**
	 * Maximum number of values to use in a single IN (...) clause in SQL.
	 */
	private static final int MAXIMUM_SQL_IN_SET_LENGTH = 500;

    private IdentitySourceAdministration isAdmin;

    private SecurityDomainAdministration sdAdmin;

    private PrincipalAdministration principalAdmin;

    private AttributeDefinitionAdministration attrDefAdmin;
    
    /**
     * Used for groups of an internal SQL source only: member principal keys in getPrincipalGUIDs
     * and member group rows in searchMemberGroups. Its SQLException is turned into
     * DataNotFoundException by both callers.
     */
    private OptimizedInternalMemberSearch groupAccessSQLOptimizedMemberSearch;

    private Authorization authz;

    private Publisher publisher;

    private CoreValidator validator;

    /**
     * Serves two roles: the group access returned by getGroupAccess for any SQL source, internal
     * or external, and the store of every group's registration row, searched by columns such as
     * IDENTITY_SRC_ID, IDENTITY_SRC_KEY and OWNER_ID.
     */
    private SystemISGroupAccess groupAccessSQL;

    /**
     * Used both through getGroupAccess and directly by the link, unlink, getGroups and
     * getMemberOfGroupsForGroup paths when the group's source is LDAP.
     */
    private GroupAccess groupAccessLDAP;
    
    private GroupAccess groupAccessNIS;

    private GroupAccess groupAccessLocalIS;

    /**
     * Finds the local OS groups of an AD user by source alias and user id; called only on Windows
     * from internalGetMemberOfGroupsForPrincipal.
     */
    private ExternalPrincipalMemberOfLocalISGroup externalPrincipalMemberOfLocalIS;
  
    /**
     * Returns the AD groups that are members of a named local OS group; used by searchMemberGroups
     * on Windows.
     */
    private LocalISGroupWithDomainGroupMemberSearch localISGroupWithDomainGroupMemberSearch;

    /**
     * Group cache keyed by the registered group GUID id. trustedLookup stores fully built Group
     * objects here and hands out deep copies, and every write path flushes the entry of the group
     * it changed.
     */
    private IMSCacheManager cacheManager;

    /**
     * Cache of parent-group GUID arrays keyed by the lower-cased principal id. Link and unlink
     * flush single entries, while deletes and registrations flush it whole because any cached
     * array may name the changed group.
     */
    private IMSCacheManager membershipCache;

    public void setGroupAccessSQLOptimizedMemberSearch(OptimizedInternalMemberSearch search) {
        this.groupAccessSQLOptimizedMemberSearch = search;
    }

    public void setAuthorization(Authorization newAuthz) {
        this.authz = newAuthz;
    }

    public void setValidator(CoreValidator validator) {
        this.validator = validator;
    }

    public void setPublisher(Publisher pub) {
        this.publisher = pub;
    }

    public void setIdentitySourceAdministration(IdentitySourceAdministration isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setSecurityDomainAdministration(SecurityDomainAdministration sdAdmin) {
        this.sdAdmin = sdAdmin;
    }

    public void setPrincipalAdministration(PrincipalAdministration principalAdministration) {
        this.principalAdmin = principalAdministration;
    }

    public void setAttributeDefinitionAdministration(AttributeDefinitionAdministration attrAdmin) {
        this.attrDefAdmin = attrAdmin;
    }

    public void setCacheManager(IMSCacheManager cache) {
        cacheManager = cache;
    }

    public void setGroupAccessSQL(SystemISGroupAccess sql) {
        this.groupAccessSQL = sql;
    }

    public void setGroupAccessLDAP(GroupAccess ldap) {
        this.groupAccessLDAP = ldap;
    }

    public void setGroupAccessNIS(GroupAccess nis) {
        this.groupAccessNIS = nis;
    }

    public void setGroupAccessLocalIS(GroupAccess groupAccessLocalIS) {
        this.groupAccessLocalIS = groupAccessLocalIS;
    }

    public void setExternalPrincipalMemberOfLocalIS(ExternalPrincipalMemberOfLocalISGroup externalPrincipalMemberOfLocalIS) {
        this.externalPrincipalMemberOfLocalIS = externalPrincipalMemberOfLocalIS;
    }

    /**
     * Chooses the access object by source type in a fixed order, so a source reporting more than
     * one type resolves to the first match; SQL covers internal and external SQL alike. A source
     * of any other type fails with the unchecked SystemException rather than a declared exception.
     */
    protected GroupAccess getGroupAccess(IdentitySource source) {
        GroupAccess ga;
        if (source.isSQL()) {
            ga = this.groupAccessSQL;
        } else if (source.isLDAP()) {
            ga = this.groupAccessLDAP;
        } else if (source.isNIS()) {
            ga = this.groupAccessNIS;
        } else if (source.isLocalIS()) {
            ga = this.groupAccessLocalIS;
        } else {
            throw new SystemException("Invalid identity source type requested.");
        }
        return ga;
    }

    /**
     * Creates the group in its identity source, then inserts its registration row, and returns the
     * registration GUID. Validation, domain resolution and authorization all run before anything
     * is written, so a rejected request changes nothing; only the directory write and the row
     * insert change state.
     */
    public GUID add(Group groupBiz) throws 
    InsufficientPrivilegeException, 
    DuplicateDataException, 
    InvalidArgumentException, 
    UnexpectedDataStoreException,
    DataNotFoundException {
        // Perform data type validation on the group object
        validator.validate(groupBiz);

        // Null attribute entries are rejected here because mapAttributes later dereferences each
        // entry to rename it.
        if (groupBiz.getAttributes() != null) {
            Attribute[] attributes = groupBiz.getAttributes();
            for (Attribute element : attributes) {
                if (element == null) {
                    throw new InvalidArgumentException("Null Extended Attribute value",
                    "GROUP_INVALID_ATTRIBUTE");
                }
            }
        }

        GUID groupDataGuid = null;
        GUID guidGroup = null;
        GroupAccessDTO groupDAL;
        GroupDataAccessDTO groupData;
        IdentitySource is = null;
        // A bad identity source GUID is the caller's input error, so DataNotFoundException from
        // the lookup is rethrown as InvalidArgumentException.
        try {
            is = this.isAdmin.trustedLookup(groupBiz.getIdentitySourceGuid());
        } catch (DataNotFoundException e) {
            throw new InvalidArgumentException(e);
        } 

        // With no domain given, the group defaults to the domain that owns its identity source,
        // and a source owned by no domain cannot take groups. With an explicit domain, a
        // runtime-only source is refused.
        if (groupBiz.getSecurityDomain() == null) {
            if (is.getSecurityDomainGuid() == null) {
                throw new InvalidArgumentException("IdentitySource not owned by any domain.",
                   "GROUP_IDENTSRC_NOT_OWNED_BY_DOMAIN", new Object[]{is.getSecurityDomainName()});
            }
            groupBiz.setSecurityDomain(is.getSecurityDomainGuid());
        } else {
            // Caller specified the domain, the identity source must not be runtime only
            if (is.isRuntimeOnly()) {
                throw new InvalidArgumentException(
                        "The specified identity source is for  runtime only: " +
                        is.getGuid().getId(),
                        "IDENTITY_SOURCE_IS_RTONLY");
            }
        }

        // Check authorization
        authzCheck(groupBiz, "CREATE", AdminActionKey.CREATE_GROUP);

        // The chosen domain must sit under the realm that owns the identity source: a subdomain of
        // realm A is accepted for a source owned by A, while any domain in realm B is rejected.
        // The authorization check just before this runs against the domain resolved above.
        GUID topLevelDomainGuid =  sdAdmin.getSecurityDomainRootId(groupBiz.getSecurityDomain());
        if (!topLevelDomainGuid.equals(is.getSecurityDomainGuid())) {
            throw new InvalidArgumentException("IdentitySource not owned by specified domain.",
                "GROUP_IDENTSRC_NOT_OWNED_BY_DOMAIN", new Object[]{is.getSecurityDomainName()});
        }

        // Two DTOs are filled: groupDAL with what the identity source stores, groupData with the
        // registration row.
        groupDAL = new GroupAccessDTO();
        groupData = new GroupDataAccessDTO();

        // Renames the group's own Attribute objects in place from logical to physical names, so
        // both groupDAL, which receives the same array, and the caller's groupBiz carry physical
        // names from here on; an unmapped name throws InvalidArgumentException.
        mapAttributes(is, groupBiz);

        //Setup GroupDAL values
        groupDAL.setName(groupBiz.getName());
        groupDAL.setADGroupType(groupBiz.getADGroupType());
        groupDAL.setMemberFilter(groupBiz.getMemberFilter());
        groupDAL.setAttributes(groupBiz.getAttributes());
        // The directory DTO takes epoch milliseconds while the registration row takes a Date; both
        // are read from the clock within the same call.
        groupDAL.setLastModifiedOn(new Date().getTime());
        groupDAL.setIdSourceDescription(groupBiz.getIdSourceDescription());

        // The current principal's name becomes the row's last-modified-by value.
        String currentUser = SecurityContext.getCurrentPrincipal().getName();
        Date now = new Date(System.currentTimeMillis());

        // Setup GroupData values
        groupData.setSecurityDomain(groupBiz.getSecurityDomain());
        groupData.setIdentitySourceGuid(groupBiz.getIdentitySourceGuid());
        groupData.setLastModifiedBy(currentUser);
        groupData.setLastModifiedOn(now);
        // Type and notes are kept only in the registration row, not in the directory.
        groupData.setType(groupBiz.getType());
        groupData.setName(groupBiz.getName());
        groupData.setNotes(groupBiz.getNotes());

        // create at identity source
        guidGroup = this.getGroupAccess(is).addGroup(is, groupDAL);

        // LDAP keys are stored normalized so that getIMSGUID, which searches IDENTITY_SRC_KEY with
        // DNGUID.normalize, finds this row whatever spelling of the DN a caller later uses.
        if (is.isLDAP()) {
            groupData.setIdentitySourceKey(DNGUID.normalize(guidGroup.getId()));
        } else {
            groupData.setIdentitySourceKey(guidGroup.getId());
        }

        // groupDataGuid stays null until the row insert succeeds, and the finally block tests
        // exactly that: if the insert throws, an LDAP entry just created is deleted so no
        // directory group is left without a row. A failure after the insert, such as an audit
        // failure, keeps both the entry and the row.
        try {
            groupDataGuid = this.groupAccessSQL.addGroupData(groupData);
            // The caller's Group receives the registration GUID before auditing, so the audit
            // record names it.
            groupBiz.setGuid(groupDataGuid);

            auditLog(groupBiz, AdminActionKey.CREATE_GROUP);

            // The event is built only after the row exists so it can carry the registration GUID.
            DomainObjectEvent event = new DomainObjectEvent((byte) 10, "Group", groupDataGuid.toString(), System.currentTimeMillis());
            // A publication failure is recorded as a system event and swallowed, so the group
            // still counts as created.
            try {
                publisher.broadcast(event);
            } catch (PublicationException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_GROUP, Result.FAIL,
                        ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{ is.getGuid().getId(), groupDataGuid.getId() });
            }

        } finally {
            // If the group was added to LDAP but registration failed, delete the one
            // we added to LDAP
            if (is.isLDAP() && groupDataGuid == null) {
                try  {
                    // A failed cleanup is logged as a partial failure and swallowed, letting the
                    // original exception keep propagating out of the finally block.
                    this.getGroupAccess(is).deleteGroup(is, guidGroup);
                } catch (Exception e) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_GROUP_PARTIAL_FAILURE, Result.FAIL,
                            ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, e, new String[]{is.getName(), guidGroup.getId(), groupBiz.getName()});
                }
            }
        }

        return groupDataGuid;
    }

    /**
     * Deletes without any authorization check; delete() and trustedUnregister call it. It works
     * even when the directory entry is already gone by falling back to the registration row, and
     * it ends by flushing the group's cache entry and the whole membership cache.
     */
    public void trustedDelete(GUID identitySource, GUID group) throws
    ObjectInUseException,
    DataNotFoundException,
    InvalidArgumentException {
        // Lookup the group
        Group groupData;
        try {
            groupData = this.trustedLookup(identitySource, group);
        }catch(DataNotFoundException e){
            // Group may have been deleted outside of IMS; fall back to the registration data
            GroupDataAccessDTO grpData = groupAccessSQL.lookupGroupData(group);
            // convertGroup with a null access DTO copies only the registration fields, so this
            // fallback group carries no directory attributes.
            groupData = this.convertGroup(grpData, null);
        }
        // The source is needed to pick the access object and to test runtime-only status.
        IdentitySource is = isAdmin.trustedLookup(identitySource);
        // A source mismatch is tolerated only when the caller names an internal source and the
        // group belongs to an LDAP source, the case of an external group handled through the
        // internal source; any other mismatch reports the group as not found.
        if(!groupData.getIdentitySourceGuid().equals(is.getGuid())){
            if(!(is.isInternal() && isAdmin.trustedLookup(groupData.getIdentitySourceGuid()).isLDAP())) {
                throw new DataNotFoundException(
                        "Group identity source guid doesn't match specified  identitysource: {Group.identitySource GUID} {ISGUID} ",
                        groupData.getIdentitySourceGuid().getId(), new Object[]{identitySource.getId()});
            }
        }

        // Runs after the source match so a runtime-only source is refused with
        // InvalidArgumentException before any data changes.
        runtimeIdentSrcCheck(is);
        // The directory key is taken from the registration row and wrapped as IMSGUID whatever the
        // source type.
        GUID isKey = new IMSGUID(groupData.getIdentitySourceKey());

        // For LDAP, the group is first unlinked from every parent, then the row is deleted before
        // the directory entry, and directory errors meaning the entry is already gone
        // (DataNotFoundException, or the AD problem 22 message) are ignored so the delete still
        // completes. Other sources delete the directory entry first, so a failure there leaves the
        // row in place.
        if(is.isLDAP()){
            //Remove membership data
            removeMembershipData(identitySource, group);
            //Again we lookup group because identity source guid may change...
            try {
                // removeMembershipData's unlink calls run lookupandRegisterGroup on this group,
                // which can register it, so the row GUID used below must come from a fresh lookup.
                groupData = this.trustedLookup(identitySource, group);
            }catch(DataNotFoundException e){
                // Group may have been deleted outside of IMS; fall back to the registration data
                GroupDataAccessDTO grpData = groupAccessSQL.lookupGroupData(group);
                groupData = this.convertGroup(grpData, null);
            }
            
                        
            // Delete group data
            this.groupAccessSQL.deleteGroupData(groupData.getGuid());
        
            // Try to delete from directory
            try {
                this.getGroupAccess(is).deleteGroup(is, isKey);
            } catch (DataNotFoundException e) {
                // already gone from the directory, do nothing.
            } catch (UnexpectedDataStoreException e) {
                // ignore the AD "problem 22" error, rethrow anything else
                if (!(is.isAD() && e.getMessage().contains("problem 22"))) {
                    throw e;
                }
            }
        } else {
            // delete from the identity source
            this.getGroupAccess(is).deleteGroup(is, isKey);

            // Need to delete GroupData
            this.groupAccessSQL.deleteGroupData(groupData.getGuid());
        }

        auditLog(groupData, AdminActionKey.DELETE_GROUP);

        // The delete event carries the GUID the caller passed, not the looked-up registration
        // GUID.
        DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, "Group", group.toString(), System.currentTimeMillis());
        try {
            publisher.broadcast(deleteEvent);
        } catch (PublicationException e) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_GROUP, Result.FAIL,
                    ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{ groupData.getName() });
        }
        // The group cache is flushed by the caller's GUID, and the whole membership cache is
        // flushed because any principal's cached parent array may list this group.
        cacheManager.flushEntry(group.getId());
        membershipCache.flushAll();
    }

    /**
     * Looks the group up first, failing with DataNotFoundException if it cannot be found, so
     * DELETE can be authorized against its domain and source; trustedDelete then repeats the
     * lookup and does the work.
     */
    public void delete(GUID identitySource, GUID group) throws 
    InsufficientPrivilegeException, ObjectInUseException, DataNotFoundException, InvalidArgumentException {
        Group groupData = this.trustedLookup(identitySource, group);
        
        // Check authorization
        authzCheck(groupData, "DELETE", AdminActionKey.DELETE_GROUP);

       this.trustedDelete(identitySource, group);
    }

    /**
     * Authorization is checked only when both GUIDs are given; with either one null,
     * trustedRegister rejects the call before any write.
     */
    public GUID register(GUID securityDomain, GUID identitySource, GUID groupGuid) throws InvalidArgumentException, DataNotFoundException, 
        ConcurrentUpdateException, InsufficientPrivilegeException {

        if (identitySource != null && groupGuid != null) {
            Group group = this.trustedLookup(identitySource, groupGuid);
            // For a group that is not yet registered and an explicit target domain, the check runs
            // on a clone placed in that domain, so permission is judged where the group will live
            // without altering the looked-up object.
            if (group.getLastModifiedOn() == null && securityDomain != null) {
                // Check against the domain the group is going to be registered in
                group = (Group) group.clone();
                group.setSecurityDomain(securityDomain);
            }

            // Check authorization
            authzCheck(group, "UPDATE", AdminActionKey.REGISTER_GROUP);
        }

        return this.trustedRegister(securityDomain, identitySource, groupGuid);
    }

    /**
     * Flushes the internal caches.
     */
    public void flushCaches() {
        // Clears both caches entirely; trustedUnregisterAllExternalGroups calls this before its
        // bulk delete.
        cacheManager.flushAll();
        membershipCache.flushAll();
    }

    /**
     * Registers a group without authorization and is idempotent: a group whose lastModifiedOn is
     * already set returns its existing GUID with no write, audit or flush. Otherwise a
     * registration row is built from the directory entry and inserted.
     */
    protected GUID trustedRegister(GUID securityDomain, GUID identitySource, GUID groupGuid) throws InvalidArgumentException, DataNotFoundException, 
        ConcurrentUpdateException {

        GUID reg = null;
        Group group = null;
        GroupAccessDTO grp = null;
        GroupDataAccessDTO grpData = null;
        IdentitySource is = null;

        if (null == identitySource) {
            throw new InvalidArgumentException("Invalid identitySource guid.", "INVALID_GUID");
        }

        if (null == groupGuid) {
            throw new InvalidArgumentException("Invalid group guid.", "INVALID_GUID");
        }

        try {
            is = isAdmin.trustedLookup(identitySource);
        } catch (DataNotFoundException e) {
            throw new InvalidArgumentException("Could not find identity source with GUID = " + identitySource.getId(), 
                    e.getMessageKey(), e.getParameters());
        }

        // DataNotFoundException is ignored here because loadAccessDTO below reads the directory
        // again and throws if the group really does not exist.
        try {
        	group = this.trustedLookup(identitySource, groupGuid);
        } catch (DataNotFoundException ignored) { /*If group not found it is ok continue*/ }

        if (group != null && group.getLastModifiedOn() != null) {
            // Already registered
            return group.getGuid();
        }

        grp = null;
        grpData = new GroupDataAccessDTO();

        // Reaching here means the group has no registration, so groupGuid is the identity source's
        // own key and is used directly to read the directory entry.
        grp = this.loadAccessDTO(identitySource, groupGuid);

        // Set up registration row
        Date now = new Date();
        grpData.setLastModifiedOn(now);
        grpData.setLastModifiedBy(getAdminName());
        grpData.setName(grp.getName());
        grpData.setIdentitySourceGuid(identitySource);
        // Normalized for LDAP, as in add(), so getIMSGUID can find the row by key.
        if (is.isLDAP()) {
            grpData.setIdentitySourceKey(DNGUID.normalize(groupGuid.getId()));
        } else {
            grpData.setIdentitySourceKey(groupGuid.getId());
        }
        // A null domain registers the group under the domain that owns its identity source.
        if (securityDomain == null) {
            grpData.setSecurityDomain(is.getSecurityDomainGuid());
        } else {
            grpData.setSecurityDomain(securityDomain);
        }

        // The intermediate Group merges the directory name with the registration fields;
        // addRegistrationData then writes only the registration fields.
        group = this.convertGroup(grpData, grp);
        reg = this.addRegistrationData(group);
        // Flushes the new GUID's cache entry and the whole membership cache, since cached parent
        // arrays may still list the group by its unregistered key.
        cacheManager.flushEntry(reg.getId());
        membershipCache.flushAll();
        auditLog(group, AdminActionKey.REGISTER_GROUP);
        return reg;
    }

    /**
     * Inserts the row; a duplicate means another caller registered the same group first, and it is
     * reported as ConcurrentUpdateException rather than DuplicateDataException.
     */
    private GUID addRegistrationData(Group group) throws
        ConcurrentUpdateException, 
        InvalidArgumentException{

        GroupDataAccessDTO pData;
        GUID guidGroupData = null;

        // Convert to API layer
        pData = this.convertToDataAccessDTO(group);

        try {
            guidGroupData = this.groupAccessSQL.addGroupData(pData);
        } catch (DuplicateDataException e1) {
            throw new ConcurrentUpdateException("DuplicateDataException on registration of group: " + group.getName(), 
            "CONCURRENT_UPDATE_ROW_VERSION");
        }
        return guidGroupData;
}    	

    /**
     * Copies only registration fields; attributes, member filter and AD group type live in the
     * directory and are not carried. A null group yields an empty DTO.
     */
    private GroupDataAccessDTO convertToDataAccessDTO(Group group){

        GroupDataAccessDTO dao = new GroupDataAccessDTO();

        if ( group == null)  
            return dao;

        dao.setGuid(group.getGuid());
        dao.setIdentitySourceGuid(group.getIdentitySourceGuid());
        dao.setIdentitySourceKey(group.getIdentitySourceKey());
        dao.setLastModifiedBy(group.getLastModifiedBy());
        dao.setLastModifiedOn(group.getLastModifiedOn());
        dao.setSecurityDomain(group.getSecurityDomain());
        dao.setRowVersion(group.getRowVersion());
        dao.setName(group.getName());
        dao.setNotes(group.getNotes());
        return dao;
    }

    /**
     * Internal groups have no separate directory, so unregistering one deletes it through
     * delete(), which does its own authorization; external groups need UPDATE permission and lose
     * only their registration row, leaving the directory entry untouched. A group with no row
     * returns silently.
     */
    public void unregister(GUID group) throws 
    InsufficientPrivilegeException, 
    ObjectInUseException,
    DataNotFoundException,
    InvalidArgumentException {
        if (null == group) {
            throw new InvalidArgumentException("Invalid group guid", "INVALID_GUID");
        }

        // With no identity source, a DN key resolves only when exactly one registration row holds
        // it; SQL, NIS and local OS keys resolve to the first matching row, and an IMSGUID is
        // returned unchanged.
        GUID registeredGroupGuid = getIMSGUID(null, group);
        if (registeredGroupGuid == null) {
            return; // group isn't registered
        }
        GroupDataAccessDTO groupData = null;
        try {
            groupData = this.groupAccessSQL.lookupGroupData(registeredGroupGuid);
        } catch (UnexpectedDataStoreException dse) {
            // Store failures are audited before being rethrown.
            AUDIT_LOG.logSystemEvent(SystemActionKey.UNREGISTER_GROUP, Result.FAIL,
                    ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, dse, new String[]{ registeredGroupGuid.getId() });
            throw dse;
        }

        // Built from the row alone; used for the authorization check and the audit record.
        Group result = this.convertGroup(groupData, null);
        // The type of the registered source decides whether unregistering deletes the group or
        // only its row.
        IdentitySource is = this.isAdmin.trustedLookup(groupData.getIdentitySourceGuid());

        // internal groups are deleted, external groups lose their registration data
        if (is.isInternal()) {
            try {
                this.delete(is.getGuid(), registeredGroupGuid);
            } catch (InvalidArgumentException exc) {
                // The InvalidArgumentException that runtimeIdentSrcCheck raises for a runtime-only
                // source is rethrown as the unchecked SystemException, with the original as cause.
                throw new SystemException("Possible relation corruption, attempt to unregister group with a RT identitySource", exc);
            }
        } else {
            // Check authorization
            authzCheck(result, "UPDATE", AdminActionKey.UNREGISTER_GROUP);
            this.groupAccessSQL.deleteGroupData(registeredGroupGuid);
            auditLog(result, AdminActionKey.UNREGISTER_GROUP);
            DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, "Group", registeredGroupGuid.getId(), System.currentTimeMillis());
            try {
                publisher.broadcast(deleteEvent);
            } catch (PublicationException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.UNREGISTER_GROUP, Result.FAIL,
                        ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{ registeredGroupGuid.getId() });
            }
        }
        // Both caches are flushed on either branch; on the internal branch the delete path has
        // already flushed them once.
        cacheManager.flushEntry(registeredGroupGuid.getId());
        membershipCache.flushAll();
    }

    /**
     * Same flow as unregister without any authorization check; internal groups go through
     * trustedDelete instead of delete().
     */
    public void trustedUnregister(GUID group) throws
    UnexpectedDataStoreException,
    DataNotFoundException,
    ObjectInUseException {
        GUID registeredGroupGuid = getIMSGUID(null, group);
        if (registeredGroupGuid == null) {
            return; // group isn't registered
        }
        GroupDataAccessDTO groupData = null;
        try {
            groupData = this.groupAccessSQL.lookupGroupData(registeredGroupGuid);
        } catch (UnexpectedDataStoreException dse) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.UNREGISTER_GROUP, Result.FAIL,
                    ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, dse, new String[]{ registeredGroupGuid.getId() });
            throw dse;
        }


        Group result = this.convertGroup(groupData, null);
        IdentitySource is = this.isAdmin.trustedLookup(groupData.getIdentitySourceGuid());

        // internal groups are deleted, external groups lose their registration data
        if (is.isInternal()) {
            try {
                this.trustedDelete(is.getGuid(), registeredGroupGuid);
            } catch (InvalidArgumentException exc) {
                throw new SystemException("Possible relation corruption, attempt to unregister group with a RT identitySource", exc);
            }
        } else {
          this.groupAccessSQL.deleteGroupData(registeredGroupGuid);
            auditLog(result, AdminActionKey.UNREGISTER_GROUP);
            DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, "Group", registeredGroupGuid.getId(), System.currentTimeMillis());
            try {
                publisher.broadcast(deleteEvent);
            } catch (PublicationException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.UNREGISTER_GROUP, Result.FAIL,
                        ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{ registeredGroupGuid.getId() });
            }
        }
        cacheManager.flushEntry(registeredGroupGuid.getId());
        membershipCache.flushAll();
    }

    /**
     * Removes every external registration row of one source in a single store call, with no
     * per-group audit or event; internal sources are refused. Caches are flushed before the rows
     * they describe disappear.
     */
    public void trustedUnregisterAllExternalGroups(GUID identitySource)
    throws InvalidArgumentException, UnexpectedDataStoreException, DataNotFoundException {

        IdentitySource is = isAdmin.trustedLookup(identitySource);
        if (is.isInternal()) {
            throw new InvalidArgumentException("Identity Source specified must not be internal",
                    "INTERNAL_IS_GUID_NOT_ALLOWED");
        }
        this.flushCaches();
        this.groupAccessSQL.deleteAllExternalGroupData(identitySource);
    }
    /**
     * See header comments for com.rsa.ims.admin.GroupAdministration
     *
     */
    public void update(GUID identitySource, long rowVersion, GUID group, Modification[] mods) throws
    ConcurrentUpdateException,
    InsufficientPrivilegeException,
    InvalidArgumentException,
    DataNotFoundException,
    DuplicateDataException{

        // Flush ahead of time, so we don't have stale mappings while during the update.
        Group groupData = lookupandRegisterGroup(identitySource, group);
        // lookupandRegisterGroup registers an unregistered group first, so a registration row
        // exists for updateGroupData below; the flush key is the registration GUID.
        cacheManager.flushEntry(groupData.getGuid().getId());

        // groupMods go to the directory under physical names, groupDataMods go to the registration
        // row, and attributes gathers the GUIDs of non-core attributes so the final authorization
        // can check attribute-level rights.
        List<Modification> groupMods = new LinkedList<Modification>();
        List<Modification> groupDataMods = new LinkedList<Modification>();
        List<GUID> attributes = new ArrayList<GUID>(mods.length);
        
        // Attribute definitions and mappings below are taken from the caller's source.
        IdentitySource is = this.isAdmin.trustedLookup(identitySource);
        // A runtime-only source is refused before any modification is examined.
        runtimeIdentSrcCheck(is);

        for (Modification mod : mods) {

            // Every modification must carry an attribute and a values array;
            // validateGroupAttributesForUpdate reads values.length.
            String attrName = mod.getAttribute().getName();
            Object[] values = mod.getValues();

            // An attribute defined for this source is a directory attribute; DataNotFoundException
            // from the definition lookup routes the modification to the special cases in the catch
            // block instead.
            try {
                //Get AttrDef based on logical name
                AttributeDefinition attr = attrDefAdmin.trustedLookup(identitySource, "GROUP", attrName);

                validateGroupAttributesForUpdate(attr, attrName, values);

                //Name is also stored in the group data
                if("NAME".equalsIgnoreCase(attrName)){
                    // NAME is also stored in the registration row; a new Modification keeps the
                    // logical name because mod itself is renamed to the physical name a few lines
                    // below.
                    Modification name = new Modification(mod.getOperation(), attrName, values);
                    groupDataMods.add(name);

                }
                // Core attributes are authorized with the group itself; only extended ones are
                // passed for attribute-level checks.
                if (!attr.isCoreAttribute()) {
                    attributes.add(attr.getGuid());
                }

                // Renames the caller's Modification object in place to the source's physical
                // attribute name.
                mod.setName(is.getGroupMappings().get(mod.getName()));
                groupMods.add(mod);

            } catch (DataNotFoundException e) {
                //Core attributes we need to set for specific identity sources
                if(is.isAD() && "AD_GROUP_TYPE".equalsIgnoreCase(attrName)){
                    // On AD sources the AD group type is written to the directory attribute
                    // groupType.
                    mod.setName("groupType");
                    groupMods.add(mod);
                }else if("OWNER_ID".equalsIgnoreCase(attrName)){
                    
                    // OWNER_ID transfers ownership, with values[0] as the target domain id. Moving
                    // to the current domain is refused, the target must lie under the realm that
                    // owns the source, and the caller needs UPDATE on a clone placed in the target
                    // domain; the final check below covers the current domain.
                    GUID targetDomain = new IMSGUID((String)values[0]);
                    if (groupData.getSecurityDomain().equals(targetDomain)) {
                        throw new InvalidArgumentException("Target domain is same as the source domain",
                        "GROUP_TRANSFER_SAME_OWNER",
                        new Object[]{attrName});
                    }
                    GUID topLevelDomainGuid =  sdAdmin.getSecurityDomainRootId(targetDomain);
                    if (!topLevelDomainGuid.equals(is.getSecurityDomainGuid())) {
                        throw new InvalidArgumentException("IdentitySource not owned by specified domain.",
                            "GROUP_IDENTSRC_NOT_OWNED_BY_DOMAIN", new Object[]{is.getSecurityDomainName()});
                    }
                    Group groupClone = (Group) groupData.clone();
                    groupClone.setSecurityDomain(targetDomain);
                    authzCheck(groupClone, "UPDATE", AdminActionKey.UPDATE_GROUP);
                    
                    groupDataMods.add(mod);
                }else{
                    // Any other undefined attribute is treated as a registration-row column.
                    groupDataMods.add(mod);
                }
            }
        }

        // Only an empty mods array reaches this, since every modification lands in one of the two
        // lists.
        if ( groupMods.isEmpty() && groupDataMods.isEmpty()){
            throw new InvalidArgumentException("GROUP_UPDATE_EMPTY_MODIFICATION_SET", "Empty modification set");
        }

        // Authorization runs only after all modifications are classified, so invalid input is
        // reported before permission problems, and it includes the attribute GUIDs gathered above.
        authzCheck(groupData, "UPDATE", AdminActionKey.UPDATE_GROUP, attributes);
        // The update time passed to the store is now, as epoch milliseconds.
        String currentUser = SecurityContext.getCurrentPrincipal().getName();
        Date now = new Date();
        
        // LAST_UPDATED_BY is added to every update, so the registration row is written with the
        // caller's rowVersion on each call, even when only directory attributes change.
        groupDataMods.add(new Modification(2, "LAST_UPDATED_BY", currentUser));

        if(!groupDataMods.isEmpty()){
            // The registration row is written before the directory; if the directory update then
            // fails, the row change has already been made.
            groupAccessSQL.updateGroupData(groupData.getGuid(), rowVersion, groupDataMods.toArray(new Modification[0]), now.getTime() );
        }

        if(!groupMods.isEmpty()){
            // The directory entry is addressed by the registration key wrapped as IMSGUID.
            this.getGroupAccess(is).updateGroup(is, new IMSGUID(groupData.getIdentitySourceKey()), groupMods.toArray(new Modification[0]), now.getTime());
        }
        // A publication failure is logged as a system event and swallowed.
        DomainObjectEvent updateEvent = new DomainObjectEvent((byte) 12, "Group", groupData.getGuid().toString(), System.currentTimeMillis());
        try {
            this.publisher.broadcast(updateEvent);
        } catch (PublicationException e) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
                    ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{ identitySource.getId(), groupData.getGuid().getId() });
        }
        // lookup applies READ authorization and attribute filtering, so the audited snapshot is
        // what the caller may see.
        cacheManager.flushEntry(groupData.getGuid().getId());

        // Flush cache before doing lookup to assure fresh data is used to log to audit log

        groupData = this.lookup(groupData.getGuid());

        // Log
        auditLog(groupData, AdminActionKey.UPDATE_GROUP);

    }

    /**
     * @param attr definition of the modified attribute
     * @param attrName
     * @param vals
     * @throws InvalidArgumentException
     */
    private void validateGroupAttributesForUpdate(AttributeDefinition attr, String attrName,
            Object[] vals) throws InvalidArgumentException {
        // Single valued attributes accept only one value
        if(!attr.isMultiValue() && vals.length > 1){
        	// NAME and GROUP_IS_DESCRIPTION get their own message keys and any other single-valued
        	// attribute falls back to the name key; for example, two values for a single-valued
        	// attribute throw here.
        	String msgKey;
        	if ("NAME".equalsIgnoreCase(attrName))
        		msgKey = "GROUP_NAME_SINGLEVALUED";
        	else if ("GROUP_IS_DESCRIPTION".equalsIgnoreCase(attrName))
        		msgKey = "GROUP_DESCRIPTION_SINGLEVALUED";
        	else
        		msgKey = "GROUP_NAME_SINGLEVALUED";
			throw new InvalidArgumentException("Group "+attrName+" is single valued.",msgKey);
        }


        // A required attribute fails when the array is empty, its first value is null, or that
        // value is blank after trimming, such as a string of spaces.
        if (attr.isRequired() &&    
                (vals.length < 1 || vals[0] == null || vals[0].toString().trim().length() == 0)) {
            throw new InvalidArgumentException("Group "+attrName+" value not specified.",
            "GROUP_NAME_REQUIRED");
        }
    }

    /**
     * Moves a group's ownership from its current domain to the root of that domain's realm, so a
     * group owned by subdomain S under realm R becomes owned by R. The row version is bumped
     * explicitly in the modifications while the current version is passed for the concurrency
     * check.
     */
    public void trustedTransferToRealm(GUID group) throws ConcurrentUpdateException,
    InvalidArgumentException,
    DataNotFoundException {
        Group groupData = this.trustedLookup(group);
        // Flushed before and after the write so no lookup in between serves the old owner from
        // cache.
        cacheManager.flushEntry(group.getId());
        List<Modification> groupDataMods = new LinkedList<Modification>();
        // The new row version is the current one plus 1, so version 7 becomes 8.
        groupDataMods.add(new Modification(2, "ROW_VERSION",
                new Long(groupData.getRowVersion() + 1L)));

        String currentUser = SecurityContext.getCurrentPrincipal().getName();
        Date now = new Date(System.currentTimeMillis());

        groupDataMods.add(new Modification(2, "LAST_UPDATED_BY", currentUser));
        groupDataMods.add(new Modification(2, "LAST_UPDATED_ON",
                TimestampHelper.normalize(now)));

        GUID domain = groupData.getSecurityDomain();

        // An unregistered group has no owning domain to transfer from.
        if (null == domain) {
            throw new InvalidArgumentException("Group is unregistered, no domain owner present", 
            "GROUP_CANT_TRANSFER_UNREG_GROUP");
        }
        GUID realmKey = this.sdAdmin.getSecurityDomainRootId(domain);

        groupDataMods.add(new Modification(2, "OWNER_ID",
                realmKey.getId()));
        try {
            this.groupAccessSQL.updateGroupData(group, groupData.getRowVersion(),
                    groupDataMods.toArray(new Modification[0]), new Date().getTime());
        } catch (DuplicateDataException e) {
            // DuplicateDataException from the row update is reported as InvalidArgumentException
            // with key DUPLICATE_ENTRY.
            throw new InvalidArgumentException(
                    "Illogical duplication exception on group owner modification.",
                    "DUPLICATE_ENTRY", new Object[]{"Group", group.getId()});
        }
        cacheManager.flushEntry(group.getId());
        // Log
        auditLog(groupData, AdminActionKey.UPDATE_GROUP);
    }

    /**
     * A null identity source marks the trusted case, in which identSrcMatch skips the source
     * check.
     */
    public Group trustedLookup(GUID key) throws DataNotFoundException {
        return this.trustedLookup(null, key);
    }

    public Group lookup(GUID groupGuid) throws DataNotFoundException,
    InsufficientPrivilegeException {
        return this.lookup(null, groupGuid);
    }

    /**
     * Returns a copy of the group holding only the attributes the caller may see. Visibility is
     * decided per attribute definition GUID by authz.filterVisibleAttributes; an attribute whose
     * name has no definition for the source maps to a null GUID and is dropped unless the visible
     * set contains null.
     */
    public Group lookup(GUID identitySource, GUID groupGuid) throws InsufficientPrivilegeException,
    DataNotFoundException {
        // Lookup a group
        Group group = this.trustedLookup(identitySource, groupGuid);

        // Check authorization
        authzCheck(group, "READ", AdminActionKey.READ_GROUP);

        // perform filtering
        AttributeDefinition[] attrDefs = this.attrDefAdmin.trustedGetAttributesForIdentitySource(group.getIdentitySourceGuid(), "GROUP", false);
        // Maps each attribute name to its definition GUID, the form the visibility filter works
        // on.
        Map<String, GUID> attrNameToGuid = new HashMap<String, GUID>(attrDefs.length);
        Map<String, Integer> attrNameToType = new HashMap<String, Integer>(attrDefs.length);

        for (AttributeDefinition element : attrDefs) {
            attrNameToGuid.put(element.getName(), element.getGuid());
            attrNameToType.put(element.getName(), new Integer(element.getDataType()));
        }
        //filter visible attributes per DA rules
        GUID[] fg = this.authz.filterVisibleAttributes("GROUP", group.getIdentitySourceGuid(), group.getSecurityDomain(), attrNameToGuid.values().toArray(new GUID[attrNameToGuid.size()]));
        // A set makes the per-attribute membership test constant time.
        Set<GUID> filteredAttrGuids = new HashSet<GUID>(Arrays.asList(fg));

        List<Attribute> filteredAttrs = new ArrayList<Attribute>(filteredAttrGuids.size());
        // A group with no attributes yields an empty attribute array in the returned copy.
        Attribute[] attrs = group.getAttributes();
        // filter
        for (int i = 0; null != attrs && i < attrs.length; i++) {
            String name = attrs[i].getName();
            if (filteredAttrGuids.contains(attrNameToGuid.get(name))) {
                filteredAttrs.add(new Attribute(name, attrs[i].getValues()));
            }
        }
        // return a clone so the looked up group is left unchanged
        Group clone = (Group) group.clone();
        // A fresh array is needed as well as the clone, because trustedLookup's copies share the
        // cached attribute array.
        clone.setAttributes(filteredAttrs.toArray(new Attribute[filteredAttrs.size()])); // filtered list
        return clone;
    }

    /**
     * Resolves any supported key to a Group. Unregistered groups are read straight from their
     * directory and are not cached; registered groups come from cacheManager as deep copies, or
     * are rebuilt from the registration row and directory entry on a cache miss.
     */
    public Group trustedLookup(GUID identitySource, GUID groupGuid) throws DataNotFoundException {
        Group group = null;
        GroupDataAccessDTO groupData = null;

        // Resolve the registered IMS GUID; null means the group is not registered
        IMSGUID imsKey = (IMSGUID) getIMSGUID(identitySource, groupGuid);
        // getIMSGUID returns an IMSGUID unchanged, so null arises only for DN, SQL, NIS and local
        // OS keys with no registration row.
        if(imsKey==null){
        	// Without a source, the key type picks one: DN keys go to the source holding that DN,
        	// SQL keys to the first external SQL source, NIS and local OS keys to the NIS or local
        	// OS source; any other key type fails.
        	if(identitySource == null){
        		if(groupGuid instanceof DNGUID){        		
        			identitySource = this.isAdmin.trustedGetIdentitySourceWithDN((DNGUID) groupGuid);
               	}else if (groupGuid instanceof SQLGUID){
               		identitySource = getExtSQLIDS();
               	}else if(groupGuid instanceof NISGUID){
               	    identitySource = this.isAdmin.trustedGetNISIdentitySource();
               	}else if(groupGuid instanceof LISGUID){
               	    identitySource = this.isAdmin.trustedGetLocalOSIdentitySource();
            	}else
               		throw new SystemException("The specified GUID is not a unsupported type");        		
        	}

  
        	// groupData is still null here, so the result has no registration fields and its
        	// lastModifiedOn stays null, marking it unregistered; its GUID is the caller's key and
        	// its domain is the source owner.
        	GroupAccessDTO groupAccess = loadAccessDTO(identitySource, groupGuid);
        	group = convertGroup(groupData, groupAccess);
        	group.setGuid(groupGuid);
        	// The stored key comes from the directory DTO's own GUID.
        	group.setIdentitySourceKey(groupAccess.getGuid().getId());
        	IdentitySource is = this.isAdmin.trustedLookup(identitySource);
        	group.setIdentitySourceGuid(is.getGuid());
        	group.setSecurityDomain(is.getSecurityDomainGuid());
        }else{
            // The cache key is the registered GUID id, matching the flushEntry calls in the write
            // paths.
            String cacheKey = imsKey.getId();

            try {
                Group tempGroup = (Group) this.cacheManager.get(cacheKey);
                // The deep copy keeps callers from changing the cached object, but the attribute
                // array is shared by reference, so it must not be modified in place; lookup()
                // replaces it before returning.
                group = (Group) tempGroup.deepCopy();

                // Copy the Attributes array by reference
                group.setAttributes(tempGroup.getAttributes());

                // The source check also runs on cache hits, so a cached group is still refused
                // under a non-matching source.
                identSrcMatch(identitySource, group.getIdentitySourceGuid());
            } catch (IMSCacheEntryNeedsRefreshException e) {
                boolean cancel = true;
                // cancel stays true unless the group is built and stored; the finally block then
                // cancels the pending cache update so the entry is not left waiting after a
                // failure.
                try {
                    // Lookup the group, using absolute IMSKey as basis.
                    groupData = this.groupAccessSQL.lookupGroupData(imsKey);

                    // After identSrcMatch accepts a different caller source, the directory read
                    // still uses the source the group is registered in.
                    if(identitySource == null)
                        identitySource = groupData.getIdentitySourceGuid();
                    else
                        identSrcMatch(identitySource, groupData.getIdentitySourceGuid());
                    // Load the group from the identity source it is registered in
                    if(!identitySource.equals(groupData.getIdentitySourceGuid()))
                      identitySource = groupData.getIdentitySourceGuid();
                    // The directory entry is addressed by the registration key wrapped as IMSGUID.
                    GroupAccessDTO groupAccess = loadAccessDTO(identitySource, new IMSGUID(groupData.getIdentitySourceKey()));
                    group = convertGroup(groupData, groupAccess);
                    this.cacheManager.put(cacheKey, group);
                    cancel = false;
                } finally {
                    if (cancel) {
                        this.cacheManager.cancelUpdate(cacheKey);
                    }
                }
            }
        }

        return group;
    }

    /**
     * Decides whether a group registered in groupIdentSrc may be reached through identitySrc. For
     * a normal source, an internal caller accepts LDAP, NIS and local OS groups, an LDAP, NIS or
     * local OS caller accepts internal groups, and an AD caller also accepts local OS groups;
     * anything else is not found. A runtime-only caller must be the runtime source of the group's
     * source.
     */
    private void identSrcMatch(GUID identitySrc, GUID groupIdentSrc) throws DataNotFoundException {

        if(identitySrc == null)//Special trusted case
            return;

        if(!identitySrc.equals(groupIdentSrc)){
            //The group may be looked up with a runtime only identity source that references an existing internal/external is.
            IdentitySource is = isAdmin.trustedLookup(identitySrc);
            IdentitySource groupIS = isAdmin.trustedLookup(groupIdentSrc);

          if(!is.isRuntimeOnly()){
            // Internal and external identity sources may share groups
            if(is.isInternal()){
                if(groupIS.isLDAP() || groupIS.isNIS() ||groupIS.isLocalIS())
                    return;
               }else if(is.isLDAP() || is.isNIS() || is.isLocalIS()){
                   if(groupIS.isInternal())
                       return;
                   if(groupIS.isLocalIS() && is.isAD()) return;
               }
               throw new DataNotFoundException("Group not found in specified identity source", "GROUP_IDENTITY_SOURCE_DISAGREE", new Object[] {identitySrc.getId(), groupIdentSrc.getId()});
          }else{
              // Failure here uses the key GROUP_LOOKUP_IDENTITYSOURCE_BAD, which
              // lookupandRegisterGroup turns into InvalidArgumentException.
              if(!is.getGuid().equals(groupIS.getRuntimeSource()))
                  throw new DataNotFoundException("Specified RT identity source:" + identitySrc + " doesn't match group RT identity source ref: " + groupIS.getRuntimeSource(), "GROUP_LOOKUP_IDENTITYSOURCE_BAD");
          }

        }
    }

    /**
     * Authorizes READ at the level of the source and its owner domain rather than per group, then
     * builds the orphaned groups from registration rows only, since their directory entries are
     * gone.
     */
    public Collection<Group> findOrphanedGroups(GUID identSrc) throws
    DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {

        IdentitySource is = this.isAdmin.trustedLookup(identSrc);
        ResourceData groupResource = new ResourceData();
        groupResource.setSecurityDomain(is.getSecurityDomainGuid());
        groupResource.setIdentitySource(identSrc);
        groupResource.setAdminResource("GROUP");
        if (!this.authz.checkAccess("READ", groupResource)) {
            AUDIT_LOG.logAdminEvent(AdminActionKey.FIND_ORPHANED_GROUPS, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, is.getDomainObjectDetails(), null, new String[0]);
            throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
        }

        return lookupGroupData(trustedFindOrphanedGroups(identSrc));
    }

    /**
     * Finds registration rows of one source whose directory entries no longer exist. Internal
     * sources yield none, only LDAP and external SQL are supported, and runtime-only sources are
     * refused.
     */
    public Collection<GUID> trustedFindOrphanedGroups(GUID identSrc) throws
    DataNotFoundException, InvalidArgumentException {

        IdentitySource is = this.isAdmin.trustedLookup(identSrc);
        
        runtimeIdentSrcCheck(is);
            
        if(is.isInternal()){
            return Collections.emptyList();
        }else if(!is.isLDAP() && !is.isExternalSQL()){
            throw new InvalidArgumentException("Invalid indentitySrc type for reconcile", "GROUP_INVALID_IDENTSRC_TYPE_FOR_RECONCILE");
        }

        //returns the groups available in group data for this identity source
        Filter isFilter = Filter.equal("IDENTITY_SRC_ID", identSrc.toString());
        GroupDataAccessDTO[] group = this.groupAccessSQL.searchGroupData(isFilter, 0);

        // No rows means nothing to check.
        if(group.length==0)
            return Collections.emptyList();

        Collection<GUID> orphanedGroups = new ArrayList<GUID>();
        // A source owned by no domain treats every registered group as orphaned without searching
        // the directory.
        if (is.getSecurityDomainGuid() == null) {
            for (GroupDataAccessDTO g : group) {
                orphanedGroups.add(g.getGuid());
            }
            return orphanedGroups;
        }

        //search the identity source in batches of 10 groups
	int batchSize = 10;
        int i;
        // Full batches come first, then one call for the remainder: with 23 rows, i runs 0 and 1
        // covering rows 0 to 19, and the remainder 3 uses i = 2 so rows 20 to 22 are searched.
        for (i = 0; i < group.length/batchSize; i++) {
            batchSearchMissingGroups(is, group, i, batchSize, batchSize, orphanedGroups);
        }

        int rem = group.length%batchSize;
        if (rem > 0) {
            batchSearchMissingGroups(is, group, i, batchSize, rem, orphanedGroups);
        }

        return orphanedGroups;
    }

    /**
     * Checks one batch with a single OR search and collects every row whose key is not returned.
     * offSet is the batch index, so rows start at offSet*batchSize, and limit is the number of
     * rows in this batch.
     */
    private void batchSearchMissingGroups(IdentitySource is, GroupDataAccessDTO[] groups, int offSet, int batchSize, int limit, Collection<GUID> orphanedGroups) {

        Filter searchFilter = buildBatchFilter(is, groups, offSet, batchSize, limit);
        // The search limit equals the batch length, one directory entry per row at most.
        GroupAccessDTO[] searchResult = this.getGroupAccess(is).searchGroup(is, searchFilter, limit);

        int startOffset = offSet*batchSize;
        // No results means every row in the batch is orphaned.
        if (searchResult.length == 0) {
            for (int j = startOffset; j < startOffset + limit; j++) {
                orphanedGroups.add(groups[j].getGuid());
            }
            return;
        }
        // A mutable copy so matched entries can be removed, keeping later inner scans short.
        List<GroupAccessDTO> foundGroups = new ArrayList<GroupAccessDTO>();
        for (GroupAccessDTO element : searchResult) {
            foundGroups.add(element);
        }

        boolean noMatch = true;
        int limitStop = startOffset + limit;
        String dnKey = null;
        for (int j = startOffset; j < limitStop; j++) {
            noMatch = true;
            for (int k = 0; k < foundGroups.size(); k++) {
                // Keys are compared after DN normalization, the form add and trustedRegister store
                // for LDAP; for rows a, b and c with a and c found, only b is collected as
                // orphaned.
                dnKey = DNGUID.normalize(foundGroups.get(k).getGuid().getId());
                if (groups[j].getIdentitySourceKey().equals(dnKey)) {
                    noMatch = false;
                    foundGroups.remove(k);
                    break;
                }
            }
            if (noMatch) {
                orphanedGroups.add(groups[j].getGuid());
            }
            // Once every found entry is matched, the rows still unchecked in the batch cannot
            // match and are all collected, skipping further comparisons.
            if (foundGroups.size() == 0 && limitStop - (j + 1) > 0) {
                for (int i = j+1; i < limitStop; i++ ) {
                    orphanedGroups.add(groups[i].getGuid());
                }
                break;
            }
        }
    }

    /**
     * Builds a left-nested OR of key equality filters over one batch, such as or(or(k1, k2), k3):
     * dn for LDAP, ID for external SQL. Its only caller is reached after trustedFindOrphanedGroups
     * admits just those two types, so the null branch is not combined.
     */
    private Filter buildBatchFilter(IdentitySource is, GroupDataAccessDTO[] groups, int offSet, int batchSize, int limit) {
        Filter searchFilter = null;
        int startOffset = offSet*batchSize;
        Filter tempFilter;
        for (int j = startOffset; j < startOffset + limit; j++) {
            String dnKey = groups[j].getIdentitySourceKey();
            if (is.isLDAP()) {
                tempFilter = Filter.equal("dn",dnKey);
            } else if (is.isExternalSQL()) {
                tempFilter = Filter.equal("ID",dnKey);
            } else {
                // only support LDAP and SQL for now
                tempFilter = null;
            }
            searchFilter = searchFilter == null? tempFilter: Filter.or(searchFilter, tempFilter);
        }

        return searchFilter;
    }

    /**
     * Deletes only the registration rows of orphaned groups, with one event each and a single
     * admin audit record for the whole run written after all deletions; an audit failure at that
     * point throws after the rows are gone.
     */
    public Collection<GUID> trustedDeleteOrphanedGroups(GUID identSrc) throws DataNotFoundException, ObjectInUseException, InvalidArgumentException {
        Collection<GUID> groups = trustedFindOrphanedGroups(identSrc);
        IdentitySource is = this.isAdmin.trustedLookup(identSrc);
        Iterator<GUID> itr = groups.iterator();
        while (itr.hasNext()) {
            GUID g = itr.next();
            // Each cache entry is flushed before its row is deleted.
            cacheManager.flushEntry(g.getId());
            groupAccessSQL.deleteGroupData(g);
            DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, "Group", g.getId(), System.currentTimeMillis());
            try {
                publisher.broadcast(deleteEvent);
            } catch (PublicationException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_GROUP, Result.FAIL,
                        ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{ identSrc.getId() });
            }
        }
        if (!AUDIT_LOG.logAdminEvent(AdminActionKey.REMOVE_ORPHANED_GROUPS,
                is.getDomainObjectDetails(),
                new String[0])) {
            throw new AuditLogFailureException();
        }
        return groups;
    }

    /**
     * Only called from findOrphaned groups
     * @param groupGuids
     * @return
     * @throws DataNotFoundException
     */
    private Collection<Group> lookupGroupData(Collection<GUID> groupGuids) throws DataNotFoundException {

        Collection<Group> orphanedGroupData = new ArrayList<Group>(groupGuids.size());
        for (Iterator<GUID> i = groupGuids.iterator(); i.hasNext();) {
            GroupDataAccessDTO groupData = this.groupAccessSQL
            .lookupGroupData(i.next());
            // Built from the row alone, so these groups carry no directory attributes.
            orphanedGroupData.add(convertGroup(groupData, null));
        }

        return orphanedGroupData;
    }

    /**
     * Look up a group, if not registered, register and return it.
     * @param identitySource
     * @param group
     * @return The group retrieved.
     * @throws DataNotFoundException If the group cannot be found.
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    private Group lookupandRegisterGroup(GUID identitySource, GUID group)
    throws 
    DataNotFoundException, 
    InsufficientPrivilegeException,
    InvalidArgumentException {

        // A registered group is returned as found; an unregistered one is registered under the
        // domain related to its own source. register() performs authorization, so
        // auto-registration needs UPDATE permission on the group.
        try {
          Group group2 = this.trustedLookup(identitySource, group);
            if (group2.getLastModifiedOn() != null) {
                //The group was found and has already been registered
                return group2;
            }

            //The group has no registration data, register it automatically
            return this.registerGroupSpecial(group2.getIdentitySourceGuid(), group2.getIdentitySourceGuid(), group);

        } catch (DataNotFoundException dnf) {

            // When the key is not found under an internal source, the source is inferred from the
            // key type (DN, NIS or local OS) and the group is registered there, with the domain
            // taken from the internal source's relation.
            if(this.isAdmin.trustedLookup(identitySource).isInternal()){
                GUID isGuid=null;
                if(group instanceof DNGUID)
                    isGuid = this.isAdmin.trustedGetIdentitySourceWithDN((DNGUID)group);
                else if (group instanceof NISGUID)
                    isGuid = this.isAdmin.trustedGetNISIdentitySource();	
                else if(group instanceof LISGUID)
                    isGuid = this.isAdmin.trustedGetLocalOSIdentitySource();	
                if(isGuid != null)
                  return this.registerGroupSpecial(identitySource,
                        isGuid, group);
            }

            // A runtime-source mismatch from identSrcMatch is reported as an invalid argument,
            // since the caller named a source that does not own the group.
            if(dnf.getMessageKey().equals("GROUP_LOOKUP_IDENTITYSOURCE_BAD") && identitySource != null)
                throw new InvalidArgumentException("The identity source specified does not correspond to the group. ", "GROUP_LOOKUP_IDENTITYSOURCE_BAD");

            throw dnf;
        }
    }

    /**
     * Only called from lookupandRegisterGroup
     * @param rootIdSrcGuid
     * @param groupIdSrcGuid
     * @param groupGuid
     * @return
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     */
    private Group registerGroupSpecial(GUID rootIdSrcGuid, GUID groupIdSrcGuid, GUID groupGuid)
    throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {
        // The domain comes from the relation of rootIdSrcGuid while the registration uses
        // groupIdSrcGuid, which lets an external group be registered under an internal source's
        // domain.
        GUID sdGuid = this.sdAdmin.trustedGetDomainRelation(
                rootIdSrcGuid);
        try {
            // register() rechecks authorization; the returned GUID is then resolved again so the
            // caller receives the full registered group.
            GUID regGuid = this.register(sdGuid, groupIdSrcGuid, groupGuid);
            return this.trustedLookup(groupIdSrcGuid, regGuid);
        } catch (ConcurrentUpdateException e) {
            // not possible
            throw new UnexpectedDataStoreException(e);
        }
    }

    /**
     * Look up a principal, if not registered, register and return it.
     * @param identitySource 
     * @param principalGuid 
     * @return The principal retrieved.
     */
    private Principal lookupandRegisterPrincipal(GUID identitySource, GUID principalGuid)
    throws
    DataNotFoundException, 
    InsufficientPrivilegeException,
    InvalidArgumentException {


        try {
            // Same pattern as lookupandRegisterGroup, applied to principals through
            // principalAdmin; lastUpdatedOn plays the registration marker here.
            Principal principal = this.principalAdmin.trustedLookup(identitySource,  principalGuid);

            if (principal.getLastUpdatedOn() != null) {
                // Was already registered...
                return principal;
            }

            // An unregistered principal is registered under the domain related to its own source,
            // then read back by its new GUID.
            GUID sdGuid = this.sdAdmin.trustedGetDomainRelation(
                    principal.getIdentitySource());
            try {
                GUID regGuid = this.principalAdmin.register(sdGuid, principal.getIdentitySource(), principalGuid);
                return this.principalAdmin.trustedLookup(principal.getIdentitySource(), regGuid);
            } catch (ConcurrentUpdateException | DuplicateDataException e) {
                // not possible
                throw new UnexpectedDataStoreException(e);
            }
        
        } catch (DataNotFoundException dnf) {

            //We got in and found a internal identity source
            if(this.isAdmin.trustedLookup(identitySource).isInternal()){
                GUID isGuid=null;
                if(principalGuid instanceof DNGUID)
                    isGuid = this.isAdmin.trustedGetIdentitySourceWithDN((DNGUID)principalGuid);
                else if (principalGuid instanceof NISGUID)
                    isGuid = this.isAdmin.trustedGetNISIdentitySource();	
                else if(principalGuid instanceof LISGUID)
                    isGuid = this.isAdmin.trustedGetLocalOSIdentitySource();
                // An external principal reached through an internal source is registered in the
                // source inferred from its key, under the internal source's domain.
                if(isGuid != null){
                    GUID sdGuid = this.sdAdmin.trustedGetDomainRelation(
                        identitySource);
                    try {
                        GUID regGuid = this.principalAdmin.register(sdGuid, isGuid, principalGuid);
                        return this.principalAdmin.trustedLookup(isGuid, regGuid);
                    } catch (ConcurrentUpdateException | DuplicateDataException e) {
                        // not possible
                        throw new UnexpectedDataStoreException(e);
                    }
                }
            }

            // PRINCIPAL_IDENTITYSOURCE_NOT_FOUND with an explicit source becomes an invalid
            // argument; other not-found errors pass through unchanged.
            if(dnf.getMessageKey().equals("PRINCIPAL_IDENTITYSOURCE_NOT_FOUND") && identitySource != null)
                throw new InvalidArgumentException("The identity source specified does not correspond to the principal. ", "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");

            throw dnf;
        }
    }

    /**
     * Load the group from its identity source, with extended attributes under their logical names
     * 
     * @param identitySource
     * @param groupKey The identity source specific group key
     * @return The group access DTO loaded from the identity source
     * @throws DataNotFoundException If the group cannot be found.
     */
    private GroupAccessDTO loadAccessDTO(GUID identitySource, GUID groupKey) throws DataNotFoundException {
        // Get Identity Source
        IdentitySource is = isAdmin.trustedLookup(identitySource);
        // Asks the directory for every extended attribute by physical name, plus groupType, which
        // is requested for every source type; the reply is then renamed back to logical names.
        AttributeDefinition[] attrDefs = this.attrDefAdmin.trustedGetAttributesForIdentitySource(identitySource, "GROUP", true);
        GroupAccessDTO grp = new GroupAccessDTO();
        //Request the extended attributes by their physical names
        List<Attribute> extendedCol = new ArrayList<Attribute>();
        for(AttributeDefinition element : attrDefs){

            Attribute groupAttr = new Attribute(is.getGroupMappings().get(element.getName()));
            extendedCol.add(groupAttr);
        }
        // Add group type attribute if AD
        Attribute adGrpTypeAttr = new Attribute("groupType");
        extendedCol.add(adGrpTypeAttr);

        Attribute[] extended = extendedCol.toArray(new Attribute[extendedCol.size()]);
        grp.setAttributes(extended);
        // The directory entry is addressed by groupKey.
        grp.setGuid(groupKey);
        GroupAccessDTO groupAccessDto= this.getGroupAccess(is).lookupGroup(is, grp);

        //Now we map the returned attributes back to logical names
        Map<String, String> physicalToLogical = is.getGroupReverseMappings();
        // getAttributes may return null when the directory returned no attributes.
        extended = groupAccessDto.getAttributes();
        List<Attribute> extendedReturned = new ArrayList<Attribute>();
        //For all attributes in the map that have a value
        if (null != extended) {
            for(Attribute element: extended){
                Object[] vals = element.getValues(); 
                // Attributes without values are dropped, as are physical names with no reverse
                // mapping or no definition for this source; a returned groupType with no logical
                // mapping, for example, does not appear in the result.
                if(null != vals && vals.length != 0){
                    String physical = element.getName();

                    // Directory attribute names are lower-cased before the reverse lookup, so the
                    // reverse mapping must hold lower-case physical names for non-SQL sources; SQL
                    // names keep their case.
                    if(!is.isSQL()){
                        physical = physical.toLowerCase();
                    }

                    String logicalName = physicalToLogical.get(physical);

                    //Logical name is not null so we have found a match.
                    if(logicalName != null){

                        //Lookup attrDef
                        AttributeDefinition attrDef = null;
                        try{
                            attrDef = this.attrDefAdmin.trustedLookup(identitySource, "GROUP", logicalName);
                        }catch(DataNotFoundException e){
                            logicalName = null;
                        }

                        if(logicalName != null && attrDef != null){
                            Attribute attr = new Attribute(logicalName);
                            attr.setValues(vals);
                            extendedReturned.add(attr);
                        }
                    }
                }
            }
        }

        // Setup extendedVals!
        if (!extendedReturned.isEmpty()) {
            // An empty result becomes null rather than an empty array.
            groupAccessDto.setAttributes(extendedReturned.toArray(new Attribute[extendedReturned.size()]));
        } else {
            groupAccessDto.setAttributes(null);
        }

        return groupAccessDto;
    }


    /**
     * Reads a registered group straight from the store and directory, bypassing cacheManager. The
     * argument order picks the convertGroup overload that copies the member filter rather than the
     * AD group type.
     */
    protected Group fetch(GUID groupGuid) throws DataNotFoundException {

        GroupDataAccessDTO groupData = this.groupAccessSQL.lookupGroupData(groupGuid);

        IdentitySource source = this.isAdmin.trustedLookup(groupData.getIdentitySourceGuid());

        // The directory entry is addressed by the registration key wrapped as IMSGUID.
        GroupAccessDTO group = this.getGroupAccess(source).lookupGroup(source, new IMSGUID(groupData.getIdentitySourceKey()));

        // Renames directory attribute names back to logical names in place; a name with no reverse
        // mapping becomes null.
        unMapAttributes(source, group);

        return convertGroup(group, groupData);
    }

	/**
	 * Returns the member principals of the group with empty filters and no domain scope, subject
	 * to the source rules of getPrincipalGUIDs, which also applies READ authorization to the
	 * group.
	 */
	public Principal[] getPrincipals(GUID identitySource, GUID group)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {	
        
		 IdentitySource is = this.isAdmin.trustedLookup(identitySource);  
         HashMap<IdentitySource, List<GUID>> allMemeberUserMap = getPrincipalGUIDs(is, group, true);	 	 
	
		 return searchMemberUserDetails(null, true, Filter.empty(), Filter.empty(), 
				 						Integer.MAX_VALUE, null, allMemeberUserMap);
	}
	
	/**
	 * Resolves member keys grouped by source into Principal objects. For each source the keys are
	 * matched on DN, LOGINUID or ID depending on type, one chunk of MEMBER_CHUNK_SIZE keys per
	 * principal search, each chunk ANDed with the caller's filter.
	 */
	private Principal[] searchMemberUserDetails(GUID securityDomain, boolean searchSubDomain,
			Filter filter, Filter systemFilter, int limit, String[] attributeMask,
			HashMap<IdentitySource, List<GUID>> allMemberUserMap) 
			throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException {
		
		final List<Principal> memberUsers = new LinkedList<Principal>();
		Iterator<Map.Entry<IdentitySource, List<GUID>>> itISMap = allMemberUserMap
		.entrySet().iterator();

		// The outer loop stops once the collected count equals a non-zero limit; a limit of 0
		// never stops it. Sources are visited in HashMap order, so which sources fill a limited
		// result is not fixed.
		while (itISMap.hasNext() && (limit==0 || memberUsers.size() != limit)) {

			Map.Entry<IdentitySource, List<GUID>> pairs = itISMap.next();
			final IdentitySource is = pairs.getKey();
			List<GUID> memUserGUIDs = pairs.getValue();

			if (memUserGUIDs != null && !memUserGUIDs.isEmpty()) {

				final String attributeName;
				if (is.isLDAP() || is.isAD()) {
					attributeName = "DN";
				} else if (is.isNIS()) {
					attributeName = "LOGINUID";
				} else if (is.isLocalIS()) {
					attributeName = "ID";
				} else if (is.isInternal()) {
					attributeName = "ID";
				} else {
					// A source of any other type is rejected before its keys are searched.
					throw new InvalidArgumentException(
							"Unsupported identity source type specified for the Group GUID.",
							"IDENTITY_SOURCE_TEMPLATE_NOT_FOUND");
				}

				try {

					ChunkedProcessingTemplate<GUID, GUID> template = new ChunkedProcessingTemplate<GUID, GUID>(
							MEMBER_CHUNK_SIZE);

					// processChunk declares no checked exceptions, so search failures are wrapped
					// in RuntimeException and unwrapped into the declared exceptions after
					// template.process returns.
					ChunkProcessingCallback<GUID> callback = new ChunkProcessingCallback<GUID>() {

						public void processChunk(Collection<GUID> chunk) {

							// If we hit the limit it is time to exit
							if (memberUsers.size() == limit) {
								return;
							} 
							
							// The IN filter restricts the caller's filter to this chunk's member
							// keys.
							Filter memFilter = Filter.and(filter,
									Filter.in(attributeName, chunk));
							
							Principal[] memPrincipals;
							try {
								// A null securityDomain, as passed by getPrincipals, uses the
								// source-only search overload.
								if(securityDomain==null)
									memPrincipals = principalAdmin.search(is
											.getGuid(), memFilter, systemFilter,
											limit, attributeMask);
								else
									memPrincipals = principalAdmin
											.search(securityDomain, searchSubDomain, is
													.getGuid(), memFilter,
													systemFilter, limit, attributeMask);
								
								// Add found members, if we go over the limit
								// stop processing now
								for (Principal princ : memPrincipals) {
									if (memberUsers.size() > limit) {
										return;
									}
									memberUsers.add(princ);
								}

							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					};

					template.process(memUserGUIDs, callback);

				} catch (RuntimeException e) {

					// Unwrap the checked exception, if possible
					if (e.getCause() instanceof InvalidArgumentException) {
						throw ((InvalidArgumentException) e.getCause());
					}
					if (e.getCause() instanceof DataNotFoundException) {
						throw ((DataNotFoundException) e.getCause());
					}
					if (e.getCause() instanceof InsufficientPrivilegeException) {
						throw ((InsufficientPrivilegeException) e.getCause());
					}
					throw ((SystemException) e.getCause());
				}
			}
		}
		// The result order follows source iteration and then search order.
		return memberUsers.toArray(new Principal[memberUsers.size()]);
	}   
     	
    /**
     * Builds a map from every known identity source to the keys of member principals of a group;
     * sources without members keep empty lists. Internal SQL groups are searched through the
     * optimized member search, other groups through their access object's direct members.
     */
    private HashMap<IdentitySource, List<GUID>> getPrincipalGUIDs(
    		IdentitySource identitySource, GUID parentGroupGuid, boolean fetchAllInternalMembers )
    		throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
    	
    	HashMap<IdentitySource, List<GUID>> allISMemberUserMap = getIdentitySourceMap();
    	
    	// lookup applies READ authorization to the parent group.
    	Group parentGroup = this.lookup(parentGroupGuid);		
    	IdentitySource parentGroupIdSrc = this.isAdmin.trustedLookup(parentGroup.getIdentitySourceGuid());
    	
    	// Only groups of an internal SQL source use the optimized store search.
    	if (parentGroupIdSrc.isSQL() && parentGroupIdSrc.isInternal()){
    		try {    
    			IMSGUID isGUID = null;
    			// With fetchAllInternalMembers, the caller's source must be the group's internal
    			// source and isGUID stays null, so members from every source are returned;
    			// otherwise only members of the caller's source are searched.
    			if (fetchAllInternalMembers){
       			 if (!parentGroupIdSrc.getGuid().equals(identitySource.getGuid())) {
       				 throw new DataNotFoundException("Parent group and principals identity source do not match",
        			 "GROUP_IDENTITY_SOURCE_DISAGREE");
       			 } 
            }else {
            	isGUID = (IMSGUID)identitySource.getGuid();
            }
    			// Each returned key names its own source, and populateUserMemberHashMap files it
    			// there in typed form.
    			List<PrincipalDataKeysDTO> principalKey = groupAccessSQLOptimizedMemberSearch.
    			searchMemberUsersInInternalGroup( (IMSGUID)parentGroupGuid, isGUID );
    			populateUserMemberHashMap(principalKey, allISMemberUserMap);
    			return allISMemberUserMap;
    		}
    		catch (SQLException sqlE){
    			// The store's SQLException is reported as DataNotFoundException carrying its
    			// message.
    			throw new DataNotFoundException("SQLException: " + sqlE.getMessage(),
    					"GROUP_INVALID_ATTRIBUTE");
    		}
    	}
    	else if  (parentGroupIdSrc.getGuid().equals(identitySource.getGuid())){
    		// External SQL groups are addressed by their source key as SQLGUID, internal ones by
    		// their registration GUID.
    		if (identitySource.isSQL()){
    			GUID mySearchGuid;
    			if (identitySource.isExternalSQL() )
    				mySearchGuid = new SQLGUID(parentGroup.getIdentitySourceKey());
    			else
    				mySearchGuid = parentGroupGuid;
    			allISMemberUserMap.put( identitySource, 
    					covertArrayToList(groupAccessSQL.getDirectMembers(identitySource, mySearchGuid)));
    			return allISMemberUserMap;
    		}
    		else {
    			// Other groups of the caller's source are addressed by their stored key in that
    			// source's GUID type.
    			GUID convertedParentGroupGuid = convertToIdentitySourceTypedGuid( parentGroupIdSrc, parentGroup.getIdentitySourceKey());	
    			allISMemberUserMap.put( identitySource, 
    					covertArrayToList(getGroupAccess(parentGroupIdSrc).getDirectMembers(identitySource, convertedParentGroupGuid)));
    			return allISMemberUserMap;
    		}
    	}else if (parentGroupIdSrc.isLDAP() && identitySource.isLDAP()) {
			// An LDAP group and an LDAP caller from different sources are still served from the
			// group's own directory, with the results filed under the caller's source.
			GUID convertedParentGroupGuid = convertToIdentitySourceTypedGuid(
					parentGroupIdSrc, parentGroup.getIdentitySourceKey());
			allISMemberUserMap.put(
					identitySource,
					covertArrayToList(getGroupAccess(parentGroupIdSrc)
							.getDirectMembers(identitySource,
									convertedParentGroupGuid)));
			return allISMemberUserMap;
		}else {
    		 throw new DataNotFoundException("Parent group and principals identity source do not match",
    				 "GROUP_IDENTITY_SOURCE_DISAGREE");
    	 } 	
    }
    
    /**
     * Arrays.asList gives a fixed-size list backed by the array, so adding to it fails.
     */
    private List<GUID> covertArrayToList(GUID[] guid){
    	return Arrays.asList(guid);
    }
       
    /**
     * Wraps a stored key in the GUID type of its source. The LDAP test comes before the internal
     * test, and a source that is none of these types is rejected.
     */
    private GUID convertToIdentitySourceTypedGuid(IdentitySource is,
    		String identitySourceKey) throws InvalidArgumentException  {
		GUID lookupGuid;
		if (is.isLDAP()){
			lookupGuid = new DNGUID(identitySourceKey);
		} else if (is.isNIS()){
			lookupGuid = new NISGUID(identitySourceKey);
		} else if (is.isLocalIS()) {
			lookupGuid = new LISGUID(identitySourceKey);
		} else if (is.isInternal()){
			lookupGuid = new IMSGUID(identitySourceKey);
		} else {
			throw new InvalidArgumentException(
					"Unsupported Identity Source Type",
					"INVALID_SRC_TYPE");
		}
    	return lookupGuid;
    }

    public Group[] getGroups(
            GUID identitySource, GUID group)
            throws InsufficientPrivilegeException, DataNotFoundException {
        return getGroups(identitySource, group, Integer.MAX_VALUE, null);    
    }

    /**
     * Lists direct subgroups the caller may read. limit caps the member entries examined, not the
     * groups returned: with limit 5 and two of the first five unreadable, three groups come back.
     * The InstanceFilter is tested on each member's key after its lookup.
     */
    public Group[] getGroups(
        GUID identitySource, GUID group, int limit, InstanceFilter filter)
        throws InsufficientPrivilegeException, DataNotFoundException {

        List<Group> groups = new LinkedList<Group>();

        // lookup authorizes READ on the parent and supplies its stored key.
        Group groupInformation = lookup(identitySource, group);

        // The caller's source, not the parent's, chooses how subgroups are listed.
        IdentitySource is = this.isAdmin.trustedLookup(identitySource);    
        GUID[] groupMembers = null;
        if (is.isSQL()) {
            groupMembers = this.groupAccessSQL.getDirectSubgroups(is, group);
        } else if (is.isLDAP()) {
            // LDAP subgroups come from the group's direct members, addressed by its stored DN.
            GUID ldapGuid = new DNGUID(groupInformation.getIdentitySourceKey());
            groupMembers = this.groupAccessLDAP.getDirectMembers(is, ldapGuid);
        } else if (is.isNIS()) {
            // NIS and local OS groups report no subgroups.
            return new Group[0];
        }
        else if (is.isLocalIS()) {
            return new Group[0];
        }
        else {
            throw new SystemException ("Unsupported Identity Source Type: "
                    + is.getSrcType());
        }

        for (int i = 0; i < groupMembers.length && i < limit; i++) {
            // Members that the caller cannot read or that are not found are skipped, and
            // invalid-argument failures are logged as warnings, so one bad member does not fail
            // the listing.
            try {
                Group groupMember = lookup(identitySource,
                    groupMembers[i]);
                if (filter == null || filter.matches(groupMembers[i])) {
    
                    groups.add(groupMember);
                }
            } catch (InsufficientPrivilegeException e) {
                // Do nothing, skip this group
            } catch (DataNotFoundException e) {
                // Do nothing, skip this group
            } catch (InvalidArgumentException e) {
                // Log; caught to prevent generation of a fault when listing
                AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN, ReasonKey.UNEXPECTED_EXCEPTION, e,
                        new String[]{ identitySource.getId(), groupMembers[i].getId() });
            }
        }

        return groups.toArray(new Group[groups.size()]);
    }

    public Group[] search(GUID securityDomain, boolean searchSubDomain, GUID identitySource,
            Filter filter, int limit)
    throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        return search( securityDomain, searchSubDomain, identitySource, filter, Filter.empty(), limit);
    }

    /**
     * Validates arguments, then searches one source or, for the all-sources GUID, every source of
     * the domain, passing each the limit minus results so far: with limit 50 and 30 from the first
     * source, the next is asked for 20.
     */
    public Group[] search(GUID securityDomain, boolean searchSubDomain, GUID identitySource,
            Filter filter, Filter systemFilter, int limit)
    throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // limit must be positive here, unlike searchMemberUserDetails, where 0 is accepted.
        if (limit <= 0) {
            throw new InvalidArgumentException("Search limit must be greater than zero.",
            "SEARCH_INVALID_LIMIT");
        }
        if (securityDomain == null) {
            throw new InvalidArgumentException("Security domain is a required parameter",
            "SEARCH_MISSING_SECURITY_DOMAIN");
        }
        if (identitySource == null) {
            throw new InvalidArgumentException("Identity source is a required parameter",
            "SEARCH_MISSING_IDENTITY_SOURCE");
        }
        if (filter == null || systemFilter == null) {
            throw new InvalidArgumentException("Search filter is a required parameter",
            "SEARCH_FILTER_REQUIRED");
        }

        // Search one or all identity sources
        IdentitySource[] identitySources = null;
        if (IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySource)) {
            identitySources = isAdmin.getIdentitySources(securityDomain, true);
        } else {
            identitySources = new IdentitySource[] { isAdmin.trustedLookup(identitySource) };
        }

        // The domain is read once and shared by every source searched.
        SecurityDomain sd = sdAdmin.trustedLookup(securityDomain);

        Collection<Group> groups = new LinkedList<Group>();
        for (IdentitySource is : identitySources) {
        	groups.addAll(searchSingleIS(sd, searchSubDomain, is, filter, systemFilter, limit - groups.size()));
        	if (groups.size() >= limit) {
        		break;
        	}
        }
        return groups.toArray(new Group[groups.size()]);
    }

    /**
     * Searches one source with READ authorization required for it; a denial aborts the whole
     * search. The caller's logical filter is translated to physical names, and one of two
     * strategies joins directory entries to registration rows, keeping only groups owned by a
     * visible domain.
     */
    private Collection<Group> searchSingleIS(SecurityDomain sd, boolean searchSubDomain, IdentitySource is,
        Filter filter, Filter systemFilter, int limit)
    throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {

        ResourceData groupResource = new ResourceData("GROUP", sd.getKey(), is.getGuid(), null);
        if (!authz.checkAccess("READ", groupResource)) {
            AUDIT_LOG.logAdminEvent(AdminActionKey.SEARCH_GROUP, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, is.getDomainObjectDetails(), null, new String[0]);
            throw new InsufficientPrivilegeException("Unauthorized Group action attempted.");
        }

        // Identity source and security domain must agree...
        if (!sd.getTopLevelId().equals(is.getSecurityDomainGuid())) {
            // A source belonging to another realm contributes nothing rather than failing.
            return Collections.emptyList();
        }

        // Calculate security domain authorization scope
        GUID[] securityDomains = getVisibleDomains(sd.getKey(), is.getGuid(), searchSubDomain);
        // No visible domain means nothing can be returned from this source.
        if (securityDomains.length <= 0) {
            return Collections.emptyList();
        }

        // Limit filter physically
        Filter identitySourceFilter = Filter.equal("IDENTITY_SRC_ID", is.getGuid().getId());

        // Copies of the identity source's set and (unmodifiable) map, adding groupType
        // and AD_GROUP_TYPE.
        Set<String> corePhysical = new HashSet<String>(is.getIsGroupCorePhysical());
        // Copies are needed because the source's map is unmodifiable; AD_GROUP_TYPE maps to
        // groupType so callers can filter by it, and SQL searches may also filter on ID.
        corePhysical.add("groupType");

        Map<String, String> groupMappings = new HashMap<String, String>(is.getGroupMappings());
        groupMappings.put("AD_GROUP_TYPE", "groupType");

        // Add id for SQL
        Set<String> coreAttrs = new HashSet<String>();
        coreAttrs.addAll(corePhysical);

        if (is.isSQL()) {
            coreAttrs.add("ID");
        }

        // FilterPhysical rewrites logical names through groupMappings, treating the names in
        // coreAttrs as physical.
        Filter physicalFilter = new FilterPhysical(filter, coreAttrs, groupMappings).getFilter();

        List<Group> groups = new LinkedList<Group>();
        // Without a system filter at top level, search the identity source first
        if (systemFilter.checkEmpty() && sd.isTopLevel()) {
            // At top level with no system filter, the directory is searched first and each entry
            // is joined to its registration row by source key: one row must be owned by a visible
            // domain, no row means an unregistered group owned by the source owner, and more than
            // one row signals store corruption.
            GroupAccessDTO[] groupDtos = getGroupAccess(is).searchGroup(is, physicalFilter, limit);
            Set<String> domainSet = new HashSet<String>(securityDomains.length);
            for (GUID element : securityDomains) {
                domainSet.add(element.getId());
            }

            for (int i = 0; i < groupDtos.length && groups.size() <= limit; i++) {
                // Find matching group for returned entry
                String groupKey;
                // normalize DNs for LDAP
                if (is.isSQL() || is.isNIS() || is.isLocalIS()) {
                    // LDAP keys are normalized because rows store normalized DNs; SQL, NIS and
                    // local OS keys are used as returned.
                    groupKey = groupDtos[i].getGuid().getId();
                } else {
                    groupKey = DNGUID.normalize(groupDtos[i].getGuid().getId());
                }
                GroupDataAccessDTO[] groupData = groupAccessSQL.searchGroupData(
                        Filter.and(identitySourceFilter, systemFilter,
                                Filter.equal("IDENTITY_SRC_KEY", groupKey)), limit);
                if (1 == groupData.length) {
                    if (domainSet.contains(groupData[0].getSecurityDomain().getId())) {
                        groups.add(convertGroup(groupData[0], groupDtos[i]));
                    }
                } else if (0 == groupData.length) {
                    // Unregistered group, build its data from the identity source owner
                    if (domainSet.contains(is.getSecurityDomainGuid().getId())) {
                        // Unregistered groups get a synthetic row whose GUID is the directory key
                        // and whose lastModifiedOn stays null.
                        GroupDataAccessDTO defaultGroup = new GroupDataAccessDTO();
                        defaultGroup.setGuid(groupDtos[i].getGuid());
                        defaultGroup.setIdentitySourceGuid(is.getGuid());
                        defaultGroup.setIdentitySourceKey(groupDtos[i].getGuid().getId());
                        defaultGroup.setSecurityDomain(is.getSecurityDomainGuid());
                        defaultGroup.setName(groupDtos[i].getName());
                        groups.add(convertGroup(defaultGroup, groupDtos[i]));
                    }
                } else {
                    throw new DataNotFoundException("GROUP_POSSIBLE_DB_CORRUPTION", groupDtos[i].getGuid().getId());
                }
            }
        } else {
            // Search visible groups first
            Filter visibleFilter = Filter.inGuidArray("OWNER_ID", securityDomains);
            // Otherwise the registration rows come first, restricted to visible owners, this
            // source and the system filter, and each row is confirmed against the directory with
            // the physical filter plus its key.
            GroupDataAccessDTO[] groupData = groupAccessSQL.searchGroupData(
                    Filter.and(visibleFilter, identitySourceFilter, systemFilter), 0);
            // Filter all those that match by physical criteria
            for (int i = 0; i < groupData.length && groups.size() <= limit; i++) {
                String groupKey = groupData[i].getIdentitySourceKey();

                GroupAccessDTO[] groupDtos;
                if (is.isSQL()) {
                    // SQL rows are confirmed by ID with a result limit of 1.
                    groupDtos = getGroupAccess(is).searchGroup(is, Filter.and(physicalFilter, Filter.equal("ID", groupKey)), 1);
                } else if (is.isNIS()){
                    // NIS, local OS and LDAP results are re-matched to the key ignoring case; if
                    // several match, the last one wins.
                    GroupAccessDTO[] groupNISDtos = getGroupAccess(is).searchGroup(is, Filter.and(physicalFilter, Filter.equal("NAME", groupKey)), 0);
                    groupDtos=new GroupAccessDTO[0];
                    for (GroupAccessDTO element : groupNISDtos) {
                        // match the key case insensitively
                        if (groupKey.equalsIgnoreCase(element.getGuid().getId())) {
                            groupDtos = new GroupAccessDTO[] { element };
                        }
                    }
                } else if (is.isLocalIS()){
                    // Local OS keys are wrapped as LISGUID for the IDENTITY_SRC_KEY filter.
                    GroupAccessDTO[] groupLocalIStos = getGroupAccess(is).searchGroup(is, Filter.and(physicalFilter, Filter.equal("IDENTITY_SRC_KEY", new LISGUID(groupKey))), 1);
                    groupDtos=new GroupAccessDTO[0];
                    for (GroupAccessDTO element : groupLocalIStos) {
                        // match the key case insensitively
                        if (groupKey.equalsIgnoreCase(element.getGuid().getId())) {
                            groupDtos = new GroupAccessDTO[] { element };
                        }
                    }
                } else {
                    GroupAccessDTO[] groupLdapDtos = getGroupAccess(is).searchGroup(is, Filter.and(physicalFilter, Filter.equal("DN", groupKey)), 0);
                    groupDtos=new GroupAccessDTO[0];
                    for (GroupAccessDTO element : groupLdapDtos) {
                        // match the key case insensitively
                        if (groupKey.equalsIgnoreCase(element.getGuid().getId())) {
                            groupDtos = new GroupAccessDTO[] { element };
                        }
                    }
                }

                // A row without a matching directory entry is skipped, so orphaned rows do not
                // appear in results.
                if (1 == groupDtos.length) {
                    // Have both
                    groups.add(convertGroup(groupData[i], groupDtos[0]));
                } else if (0 == groupDtos.length) {
                    // Undefined group, skip
                }
            }
        }
        return groups;
    }
    
    /**
     * Requires LINK_UNLINK over the parent group and the principal together; logPermissionError
     * audits and always throws, so returning means access was granted.
     */
    private void linkPrincipalAuthCheck(GUID is, Group parentGroup, Principal principal) throws InsufficientPrivilegeException {
        ResourceData parent = new ResourceData();
        parent.setAdminResource("GROUP");
        parent.setIdentitySource(is);
        parent.setSecurityDomain(parentGroup.getSecurityDomain());
        parent.setResourceValues(new GroupValues(parentGroup));

        ResourceData child = new ResourceData();
        child.setAdminResource("PRINCIPAL");
        child.setIdentitySource(is);
        child.setSecurityDomain(principal.getSecurityDomain());
        child.setResourceValues(new PrincipalValues(principal));

        if (!this.authz.checkAccess("LINK_UNLINK", new ResourceData[] { parent, child })) {
            logPermissionError(parentGroup, principal, AdminActionKey.LINK_GROUP_PRINCIPAL);
        }
    }

    /**
     * Links the given principals to the group.
     *  If a principal is already a member and ignoreAlreadyLinked is false an exception 
     *  will be thrown, otherwise it will be silently ignored.
     */
    public void linkPrincipals(GUID identitySource, GUID group, GUID[] principals, boolean ignoreAlreadyLinked)
    throws
    InsufficientPrivilegeException, 
    DataNotFoundException,
    DuplicateDataException,
    InvalidArgumentException {

        // Every lookup, auto-registration and authorization runs before any link is written, so a
        // rejected principal leaves the group unchanged. The batch call links all members at once;
        // on a duplicate the method either reports which principal was already linked or, when
        // ignoring, retries one at a time.
        Group parentGroup = this.lookupandRegisterGroup(identitySource, group);

        IdentitySource parentGroupIds = this.isAdmin.trustedLookup(identitySource);
        // Runtime-only sources cannot take links.
        runtimeIdentSrcCheck(parentGroupIds);

        List<Principal> principalMembers = new ArrayList<Principal>(principals.length);

        for (int i = 0; i < principals.length; ++i) {
            // Duplicates within the argument array are found by pairwise comparison, so [p1, p2,
            // p1] fails at index 2; with ignoreAlreadyLinked they pass through.
            if (!ignoreAlreadyLinked) {
                // Detect duplicates and throw exception if not ignoreAlreadyLinked
                for (int j = 0; j < i; ++j) {
                    if (principals[i].equals(principals[j])) {
                        throw new DuplicateDataException("Given principals contains duplicates.", 
                            "GROUP_CANT_LINK_DUPLICATE_PRINCIPAL", new String[] { group.getTypedGuid(), 
                                principals[i].getTypedGuid() });
                    }
                }    
            }

            try {
                // Each principal is looked up and registered if needed before its authorization
                // check.
                Principal principal = lookupandRegisterPrincipal(identitySource, principals[i]);
                linkPrincipalAuthCheck(identitySource, parentGroup, principal);
                principalMembers.add(principal);
            } catch (DataNotFoundException de) {
                // A principal from another source surfaces as not found from the lookup and is
                // reported as an invalid argument naming the group.
                if (de.getMessageKey().equals("PRINCIPAL_LOOKUP_IDENTITYSOURCES_DISAGREE")) {
                    throw new InvalidArgumentException("Principal not in same identity source as group",
                        "GROUP_CANT_LINK_PRINCIPAL_WITH_DIFFERENT_IDENTSRC", new Object[]{parentGroup.getName()});
                }
                throw de;
            }
        }

        try {

            // Internal SQL groups link registered GUIDs; LDAP groups link DNs built from the
            // stored keys.
            if (parentGroupIds.isSQL() && parentGroupIds.isInternal()) {
                GUID[] memberGuids = new GUID[principalMembers.size()];
                for (int i = 0; i < principalMembers.size(); ++i) {
                    memberGuids[i] = principalMembers.get(i).getGuid();
                }
                this.groupAccessSQL.linkPrincipals(parentGroupIds, parentGroup.getGuid(), memberGuids);
            }
            else if (parentGroupIds.isLDAP()) {
                GUID groupDNGuid = new DNGUID(parentGroup.getIdentitySourceKey());

                GUID[] memberGuids = new GUID[principalMembers.size()];
                for (int i = 0; i < principalMembers.size(); ++i) {
                    memberGuids[i] = new DNGUID(principalMembers.get(i).getIdentitySourceKey());
                }

                this.groupAccessLDAP.linkPrincipals(parentGroupIds, groupDNGuid, memberGuids);
            }
            // One membership cache entry is flushed and one audit record written per linked
            // principal.
            for (Principal principal : principalMembers) {
                membershipCache.flushEntry(principal.getGuid().getId());
                auditLog(parentGroup, principal, AdminActionKey.LINK_GROUP_PRINCIPAL);
            }
        } catch (DuplicateDataException dde) {
            if (!ignoreAlreadyLinked) {
                // Convert exception to require typed guids ...
                String principalDN = (String) dde.getParameters()[1];
                // The store reports the conflicting key as parameter 1; it is matched against the
                // members' stored keys to name both typed GUIDs, and the original exception is
                // rethrown if no member matches.
                for (Principal principal : principalMembers) {
                    if (principal.getIdentitySourceKey().equals(principalDN)) {
                        throw new DuplicateDataException("The principal is already a member of the group", 
                            "GROUP_CANT_LINK_DUPLICATE_PRINCIPAL",
                            new String[] { parentGroup.getGuid().getTypedGuid(), principal.getGuid().getTypedGuid() });
                    }
                }

                throw dde;
            } else {
                // Fall back to one at a time and ignore dupes

                for (Principal principal : principalMembers) {
                    // Each member is linked alone so one existing link does not stop the rest; a
                    // duplicate is skipped with no audit, flush or event.
                    try {
                        if (parentGroupIds.isSQL() && parentGroupIds.isInternal()) {
                            this.groupAccessSQL.linkPrincipals(parentGroupIds, parentGroup.getGuid(), new GUID[] { principal.getGuid() });
                            auditLog(parentGroup, principal, AdminActionKey.LINK_GROUP_PRINCIPAL);
                        }
                        else if (parentGroupIds.isLDAP()) {
                            DNGUID groupDNGuid = new DNGUID(parentGroup.getIdentitySourceKey());
                            GUID guid = new DNGUID(principal.getIdentitySourceKey());
                            this.groupAccessLDAP.linkPrincipals(parentGroupIds, groupDNGuid, new GUID[] { guid });
                            auditLog(parentGroup, principal, AdminActionKey.LINK_GROUP_PRINCIPAL);
                        }
                        membershipCache.flushEntry(principal.getGuid().getId());

                        // In this path each successful link also broadcasts an event naming the
                        // group and the principal.
                        DomainObjectEvent updateEvent = new DomainObjectEvent(
                                (byte) 13,
                                "Group", parentGroup
                                        .getGuid().getId(), System
                                        .currentTimeMillis(),
                                "Principal", principal.getGuid().getId());
                        try {
                            publisher.broadcast(updateEvent);
                        } catch (PublicationException e) {
                            AUDIT_LOG.logSystemEvent(
                                            SystemActionKey.LINK_GROUP_PRINCIPAL,
                                            Result.FAIL,
                                            ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT,
                                            e,
                                            new String[] {
                                                    identitySource.getId(),
                                                    parentGroup.getGuid()
                                                            .getId() });
                        }
                    } catch (DuplicateDataException de) {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Links the given groups to the group.
     *  If a group is already a member and ignoreAlreadyLinked is false an exception 
     *  will be thrown, otherwise it will be silently ignored.
     */
    public void linkGroups(GUID identitySource, GUID group, GUID[] groups, boolean ignoreAlreadyLinked)
                                                                    throws InsufficientPrivilegeException,
                                                                           DataNotFoundException,
                                                                           DuplicateDataException,
                                                                           InvalidArgumentException,
                                                                           CyclicGroupDependencyException {

        Group parentGroup;
        try {
            // Any failure to find or register the parent is reported as the two groups belonging
            // to different sources.
            parentGroup = this.lookupandRegisterGroup(identitySource, group);
        } catch (DataNotFoundException dnf) {
            throw new DataNotFoundException("Groups being linked do not belong to the same Identity Source",
                                            "GROUP_CANT_LINK_GROUP_WITH_DIFFERENT_IDENTSRC");
        }

        IdentitySource parentGroupIds = this.isAdmin.trustedLookup(identitySource);
        // Runtime-only sources cannot take links.
        runtimeIdentSrcCheck(parentGroupIds);

        List<Group> childGroups = new ArrayList<Group>(groups.length);

        for (int i = 0; i < groups.length; ++i) {
            // Detect duplicates
            if (!ignoreAlreadyLinked) {
                for (int j = 0; j < i; ++j) {
                    if (groups[i].equals(groups[j])) {
                        throw new DuplicateDataException("Duplicate items in the given array.",
                                "GROUP_CANT_LINK_DUPLICATE_GROUP",
                                new String[]{parentGroup.getGuid().getTypedGuid(),
                                groups[i].getTypedGuid()});
                    }
                }
            }

            // Detect trying to link to itself
            if (groups[i] != null && group != null && groups[i].equals(group)) {
                // Self-links are refused before the child is looked up.
                throw new InvalidArgumentException("Cannot link group to itself",
                                                   "GROUP_CANT_LINK_TOSELF");
            }
            try {
                Group childGroup = this.lookupandRegisterGroup(identitySource, groups[i]);
                // Validation of cycles and source compatibility runs before authorization for each
                // child; a not-found error from the lookup or validation is reported as a source
                // mismatch.
                linkGroupValidationCheck(parentGroup, childGroup);
                linkGroupAuthCheck(parentGroupIds.getGuid(), parentGroup, childGroup);
                childGroups.add(childGroup);
            } catch (DataNotFoundException dnf) {
                throw new DataNotFoundException("Groups being linked do not belong to the same Identity Source",
                        "GROUP_CANT_LINK_GROUP_WITH_DIFFERENT_IDENTSRC");
            }
        }
        try {

        // As with principals, internal SQL groups link registered GUIDs and LDAP groups link DNs
        // from the stored keys.
        if (parentGroupIds.isSQL() && parentGroupIds.isInternal()) {
            GUID[] childGuids = new GUID[childGroups.size()];
            for (int i = 0; i < childGroups.size(); ++i) {
                childGuids[i] = childGroups.get(i).getGuid();
            }
            this.groupAccessSQL.linkGroups(parentGroupIds, parentGroup.getGuid(), childGuids);
        }
        else if (parentGroupIds.isLDAP()) {
            GUID groupDNGuid = new DNGUID(parentGroup.getIdentitySourceKey());
            GUID[] childGuids = new GUID[childGroups.size()];
            for (int i = 0; i < childGroups.size(); ++i) {
                childGuids[i] = new DNGUID(childGroups.get(i).getIdentitySourceKey());
            }
            this.groupAccessLDAP.linkGroups(parentGroupIds, groupDNGuid, childGuids);
        }
        // One membership cache entry is flushed and one audit record written per linked child
        // group.
        for (Group childGroup : childGroups) {
            membershipCache.flushEntry(childGroup.getGuid().getId());
            auditLog(parentGroup, childGroup, AdminActionKey.LINK_GROUP_GROUP);
        }
        } catch (DuplicateDataException dde) {
            // Convert exception to require typed guids ...

            if (!ignoreAlreadyLinked) {
                // Parameter 1 of the store's exception is the conflicting child key, matched
                // against the children's stored keys to report typed GUIDs.
                String childDN = (String) dde.getParameters()[1];
                for (Group element : childGroups) {
                    if (element.getIdentitySourceKey().equals(childDN)) {
                        throw new DuplicateDataException(
                                "The group is already a member of the group",
                                "GROUP_CANT_LINK_DUPLICATE_GROUP",
                                new String[] {
                                        parentGroup.getGuid().getTypedGuid(),
                                        element.getGuid().getTypedGuid() });
                    }
                }
                throw dde;
            } else {
                // Fall back to one at a time and ignore dupes

                for (Group childGroup: childGroups) {
                    // Each child is linked alone; a duplicate is skipped, and each success is
                    // audited, flushed and announced by an event naming both groups.
                    try {
                        if (parentGroupIds.isSQL() && parentGroupIds.isInternal()) {
                            this.groupAccessSQL.linkGroups(parentGroupIds,
                                    parentGroup.getGuid(),
                                    new GUID[] { childGroup.getGuid() });
                            auditLog(parentGroup, childGroup,
                                    AdminActionKey.LINK_GROUP_GROUP);
                        } else if (parentGroupIds.isLDAP()) {
                            DNGUID groupDNGuid = new DNGUID(parentGroup
                                    .getIdentitySourceKey());
                            GUID guid = new DNGUID(childGroup
                                    .getIdentitySourceKey());
                            this.groupAccessLDAP.linkGroups(parentGroupIds,
                                    groupDNGuid, new GUID[] { guid });
                            auditLog(parentGroup, childGroup,
                                    AdminActionKey.LINK_GROUP_GROUP);
                        }
                        membershipCache.flushEntry(childGroup.getGuid()
                                .getId());

                        DomainObjectEvent updateEvent = new DomainObjectEvent(
                                (byte) 13,
                                "Group", parentGroup
                                        .getGuid().getId(), System
                                        .currentTimeMillis(),
                                "Group", childGroup
                                        .getGuid().getId());
                        try {
                            publisher.broadcast(updateEvent);
                        } catch (PublicationException e) {
                            AUDIT_LOG.logSystemEvent(
                                            SystemActionKey.LINK_GROUP_GROUP,
                                            Result.FAIL,
                                            ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT,
                                            e,
                                            new String[] {
                                                    identitySource.getId(),
                                                    parentGroup.getGuid()
                                                            .getId() });
                        }
                    } catch (DuplicateDataException de) {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Unlinks the given principals from the group.
     *  If a principal is not a member and ignoreNotLinked is false an exception 
     *  will be thrown, otherwise it will be silently ignored.
     */
    public void unlinkPrincipals(GUID identitySource, GUID group, GUID[] principals, boolean ignoreNotLinked)
    throws
    InsufficientPrivilegeException, 
    DataNotFoundException,
    InvalidArgumentException {

        // Mirrors linkPrincipals without duplicate detection in the argument array; here the batch
        // store call signals a missing link with DataNotFoundException, whose parameter 1 names
        // the member key.
        Group parentGroup = this.lookupandRegisterGroup(
                identitySource,
                group);

        IdentitySource parentGroupIds = this.isAdmin.trustedLookup(identitySource);
        runtimeIdentSrcCheck(parentGroupIds);

        List<Principal> principalMembers = new ArrayList<Principal>(principals.length);

        for (int i = 0; i < principals.length; ++i) {
            // Unlinking needs the principal registered as well, so unknown principals are
            // registered on the way.
            Principal principal = this.lookupandRegisterPrincipal(identitySource, principals[i]);
            linkPrincipalAuthCheck(identitySource, parentGroup, principal);
            principalMembers.add(principal);
        }

        try {

            // Internal SQL groups unlink registered GUIDs; LDAP groups unlink DNs built from the
            // stored keys.
            if (parentGroupIds.isSQL() && parentGroupIds.isInternal()) {
                GUID[] memberGuids = new GUID[principalMembers.size()];
                for (int i = 0; i < principalMembers.size(); ++i) {
                    memberGuids[i] = principalMembers.get(i).getGuid();
                }
                this.groupAccessSQL.unlinkPrincipals(parentGroupIds, parentGroup.getGuid(), memberGuids);
            }
            else if (parentGroupIds.isLDAP()) {
                GUID groupDNGuid = new DNGUID(parentGroup.getIdentitySourceKey());

                GUID[] memberGuids = new GUID[principalMembers.size()];
                for (int i = 0; i < principalMembers.size(); ++i) {
                    memberGuids[i] = new DNGUID(principalMembers.get(i).getIdentitySourceKey());
                }

                this.groupAccessLDAP.unlinkPrincipals(parentGroupIds, groupDNGuid, memberGuids);
            }
            for (Principal principal : principalMembers) {
                membershipCache.flushEntry(principal.getGuid().getId());
                auditLog(parentGroup, principal, AdminActionKey.UNLINK_GROUP_PRINCIPAL);
            }
        } catch (DataNotFoundException dnfe) {
            // Without ignoreNotLinked the missing member is reported by typed GUIDs; with it, each
            // member is unlinked alone and missing links are skipped.
            if (!ignoreNotLinked) {
                // Convert exception to require typed guids ...
                String principalDN = (String) dnfe.getParameters()[1];
                for (Principal element : principalMembers) {
                    if (element.getIdentitySourceKey().equals(principalDN)) {
                        throw new DataNotFoundException("The principal is not a member of the group", 
                            "GROUP_CANT_UNLINK_PRINCIPAL",
                            new Object[] { parentGroup.getGuid().getTypedGuid(), element.getGuid().getTypedGuid() });
                    }
                }

                throw dnfe;
            } else {
                // Fall back to one at a time and ignore missing links

                for (Principal principal : principalMembers) {
                    try {
                        if (parentGroupIds.isSQL() && parentGroupIds.isInternal()) {
                            this.groupAccessSQL.unlinkPrincipals(parentGroupIds, parentGroup.getGuid(), new GUID[] { principal.getGuid() });
                            auditLog(parentGroup, principal, AdminActionKey.UNLINK_GROUP_PRINCIPAL);
                        }
                        else if (parentGroupIds.isLDAP()) {
                            DNGUID groupDNGuid = new DNGUID(parentGroup.getIdentitySourceKey());
                            GUID guid = new DNGUID(principal.getIdentitySourceKey());
                            this.groupAccessLDAP.unlinkPrincipals(parentGroupIds, groupDNGuid, new GUID[] { guid });
                            auditLog(parentGroup, principal, AdminActionKey.UNLINK_GROUP_PRINCIPAL);
                        }
                        membershipCache.flushEntry(principal.getGuid().getId());

                        // Each successful single unlink broadcasts an event naming the group and
                        // the principal.
                        DomainObjectEvent updateEvent = new DomainObjectEvent((byte) 14,
                                "Group",
                                parentGroup.getGuid().getId(), System.currentTimeMillis(),
                                "Principal", principal.getGuid().getId());
                        try {
                            publisher.broadcast(updateEvent);
                        } catch (PublicationException e) {
                            AUDIT_LOG.logSystemEvent(SystemActionKey.UNLINK_GROUP_PRINCIPAL, Result.FAIL,
                                    ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{
                                    identitySource.getId(), parentGroup.getGuid().getId() });
                        }
                    } catch (DataNotFoundException de) {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Unlinks the given groups from the group.
     *  If a group is not a member and ignoreNotLinked is false an exception 
     *  will be thrown, otherwise it will be silently ignored.
     */
    public void unlinkGroups(GUID identitySource, GUID group, GUID[] groups, boolean ignoreNotLinked)
    throws
    InsufficientPrivilegeException, 
    DataNotFoundException,
    InvalidArgumentException {

        Group parentGroup;
        try {
            // Any failure to find or register the parent is reported as the two groups belonging
            // to different sources.
            parentGroup = this.lookupandRegisterGroup(
                    identitySource,
                    group);
        } catch (DataNotFoundException dnf) {
            throw new DataNotFoundException("Groups being linked do not belong to the same Identity Source",
                    "GROUP_CANT_LINK_GROUP_WITH_DIFFERENT_IDENTSRC");
        }

        IdentitySource parentGroupIds = this.isAdmin.trustedLookup(identitySource);
        runtimeIdentSrcCheck(parentGroupIds);

        List<Group> childGroups = new ArrayList<Group>(groups.length);

        for (int i = 0; i < groups.length; ++i) {
            // Unlinking skips linkGroupValidationCheck, so links between sources of any types can
            // be removed; only authorization is checked per child.
            try {
                Group childGroup = this.lookupandRegisterGroup(identitySource,groups[i]);
                linkGroupAuthCheck(parentGroupIds.getGuid(), parentGroup, childGroup);
                childGroups.add(childGroup);
            } catch (DataNotFoundException dnf) {
                throw new DataNotFoundException("Groups being linked do not belong to the same Identity Source",
                        "GROUP_CANT_LINK_GROUP_WITH_DIFFERENT_IDENTSRC");
            }
        }

        try {

            // Internal SQL groups unlink registered GUIDs; LDAP groups unlink DNs from the stored
            // keys.
            if (parentGroupIds.isSQL() && parentGroupIds.isInternal()) {
                GUID[] childGuids = new GUID[childGroups.size()];
                for (int i = 0; i < childGroups.size(); ++i) {
                    childGuids[i] = childGroups.get(i).getGuid();
                }
                this.groupAccessSQL.unlinkGroups(parentGroupIds, parentGroup.getGuid(), childGuids);
            }
            else if (parentGroupIds.isLDAP()) {
                GUID groupDNGuid = new DNGUID(parentGroup.getIdentitySourceKey());
                GUID[] childGuids = new GUID[childGroups.size()];
                for (int i = 0; i < childGroups.size(); ++i) {
                    childGuids[i] = new DNGUID(childGroups.get(i).getIdentitySourceKey());
                }
                this.groupAccessLDAP.unlinkGroups(parentGroupIds, groupDNGuid, childGuids);
            }
            for (Group childGroup : childGroups) {
                membershipCache.flushEntry(childGroup.getGuid().getId());
                auditLog(parentGroup, childGroup, AdminActionKey.UNLINK_GROUP_GROUP);
            }
        } catch (DataNotFoundException dnfe) {
            if (!ignoreNotLinked) {
                // Convert exception to require typed guids ...
                String childDN = (String) dnfe.getParameters()[1];
                // Parameter 1 of the store's exception is the child key that was not linked,
                // matched against the children's stored keys.
                for (Group element : childGroups) {
                    if (element.getIdentitySourceKey().equals(childDN)) {
                        throw new DataNotFoundException("The group is not a member of the group", 
                            "GROUP_CANT_UNLINK_GROUP",
                            new Object[] { parentGroup.getGuid().getTypedGuid(), element.getGuid().getTypedGuid() });
                    }
                }

                throw dnfe;
            } else {
                // Fall back to one at a time and ignore missing links

                for (Group childGroup : childGroups) {
                    // Each child is unlinked alone; each success is audited, flushed and announced
                    // by an event naming both groups.
                    try {
                        if (parentGroupIds.isSQL() && parentGroupIds.isInternal()) {
                            this.groupAccessSQL.unlinkGroups(parentGroupIds, parentGroup.getGuid(), new GUID[] { childGroup.getGuid() });
                            auditLog(parentGroup, childGroup, AdminActionKey.UNLINK_GROUP_GROUP);
                        }
                        else if (parentGroupIds.isLDAP()) {
                            DNGUID groupDNGuid = new DNGUID(parentGroup.getIdentitySourceKey());
                            GUID guid = new DNGUID(childGroup.getIdentitySourceKey());
                            this.groupAccessLDAP.unlinkGroups(parentGroupIds, groupDNGuid, new GUID[] { guid });
                            auditLog(parentGroup, childGroup, AdminActionKey.UNLINK_GROUP_GROUP);
                        }
                        membershipCache.flushEntry(childGroup.getGuid().getId());

                        DomainObjectEvent updateEvent = new DomainObjectEvent((byte) 14,
                                "Group",
                                parentGroup.getGuid().getId(), System.currentTimeMillis(),
                                "Group", childGroup.getGuid().getId());
                        try {
                            publisher.broadcast(updateEvent);
                        } catch (PublicationException e) {
                            AUDIT_LOG.logSystemEvent(SystemActionKey.UNLINK_GROUP_GROUP, Result.FAIL,
                                    ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{
                                    identitySource.getId(), parentGroup.getGuid().getId() });
                        }
                    } catch (DataNotFoundException de) {
                        // We only ignore this exception if ignore flag is set
                        if (!ignoreNotLinked) {
                            throw new DataNotFoundException("The group is not a member of the group", 
                                "GROUP_CANT_UNLINK_GROUP",
                                new Object[] { parentGroup.getGuid().getTypedGuid(), childGroup.getGuid().getTypedGuid() });
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as linkPrincipalAuthCheck with a group as the child resource; a denial is audited and
     * always throws.
     */
    private void linkGroupAuthCheck(GUID is, Group parentGroup, Group childGroup)
    throws InsufficientPrivilegeException {
        ResourceData parent = new ResourceData();
        parent.setAdminResource("GROUP");
        parent.setIdentitySource(is);
        parent.setSecurityDomain(parentGroup.getSecurityDomain());
        parent.setResourceValues(new GroupValues(parentGroup));

        ResourceData child = new ResourceData();
        child.setAdminResource("GROUP");
        child.setIdentitySource(is);
        child.setSecurityDomain(childGroup.getSecurityDomain());
        child.setResourceValues(new GroupValues(childGroup));

        if (!this.authz.checkAccess("LINK_UNLINK", new ResourceData[] { parent, child })) {
            logPermissionError(parentGroup, childGroup, AdminActionKey.LINK_GROUP_GROUP);
        }
    }

    /**
     * Check that these two groups are OK to link and throw an exception if not
     * @param parent
     * @param child
     * 
     */
    private void linkGroupValidationCheck(Group parent, Group child) throws 
    InvalidArgumentException, 
    UnexpectedDataStoreException,
    DataNotFoundException,
    InsufficientPrivilegeException,
    CyclicGroupDependencyException {
        // Enforces two rules: linking must not create a cycle among internal groups, and the
        // child's source must be compatible with the parent's.
        IdentitySource parentIS = this.isAdmin.trustedLookup(parent.getIdentitySourceGuid());
        IdentitySource childIS = this.isAdmin.trustedLookup(child.getIdentitySourceGuid());
        // The cycle test collects the child and every internal subgroup below it; if the parent is
        // among them, linking would close a loop. With A already containing B, making A a child of
        // B fails: the child A yields {B, A}, which contains the parent B.
        if (parentIS.isInternal() && childIS.isInternal()) {
            // Do cyclic test, if true throw
            Set<GUID> subgroups = getAllInternalSubGroupGuids(childIS, child);
            
            subgroups.add(child.getGuid());
            
            if (subgroups.contains(parent.getGuid())) {
                throw  new CyclicGroupDependencyException(
                        "Cyclic group dependencies were encountered. Group " + 
                        parent.getName() + " is already a member of Group " + 
                        child.getName(),
                "GROUP_CYCLIC_GROUP_DEPENDENCIES");
            }
        }
        // we can link external groups into internal ones, AD groups into AD groups,
        // or groups of the same identity source
        if (parentIS.isInternal() && (childIS.isLDAP() || childIS.isNIS() || childIS.isLocalIS())) {
            // OK
        } else if (parentIS.isAD() && childIS.isAD()) {
            // OK
        } else if(parent.getIdentitySourceGuid().equals( child.getIdentitySourceGuid())) {
            // OK
        } else {
            // Accepted pairs are an internal parent with an LDAP, NIS or local OS child, AD with
            // AD across sources, or any two groups of the same source; anything else, such as an
            // LDAP group under an NIS group, is rejected.
            throw new InvalidArgumentException(
                    "Group member not in same identity source as parent", 
                    "GROUP_CANT_LINK_GROUP_WITH_DIFFERENT_IDENTSRC", new Object[]{parent.getName() });
        }
    }

    /**
     * Called by the write paths before changing data; a runtime-only source fails with
     * IDENTITY_SOURCE_IS_RTONLY.
     */
    private void runtimeIdentSrcCheck(IdentitySource is) throws InvalidArgumentException{
        if(is.isRuntimeOnly()){
            throw new InvalidArgumentException(
                    "The specified identity source is runtime only : " +
                    is.getGuid().getId(),
                    "IDENTITY_SOURCE_IS_RTONLY");
        }
    }

    /**
     * @param groupDataDTO
     * @param groupAccessDTO
     * @return
     */
    private Group convertGroup(GroupDataAccessDTO groupDataDTO,
            GroupAccessDTO groupAccessDTO) {

        // Builds a Group from an optional registration row and an optional directory DTO; a null
        // row leaves the registration fields unset, which is how unregistered groups are built.
        // The name comes only from the directory DTO, so with a null DTO no name is copied.
        Group groupBiz = new Group();

        copyDataToGroup(groupBiz,  groupDataDTO);

        if(groupAccessDTO==null)
            return groupBiz;

        groupBiz.setName(groupAccessDTO.getName());
        groupBiz.setADGroupType(groupAccessDTO.getADGroupType());
        groupBiz.setAttributes(groupAccessDTO.getAttributes());
        groupBiz.setIdSourceDescription(groupAccessDTO.getIdSourceDescription());

        return groupBiz;
    }


    /**
     * Static and package-visible so RegisteredGroupDataCallback can merge registration fields into
     * groups read from a directory; it overwrites GUID and source key with the registered values
     * and does nothing for a null row.
     */
    static void copyDataToGroup(Group groupBiz, GroupDataAccessDTO groupDataDTO){

        if (groupDataDTO != null) {
            groupBiz.setGuid(groupDataDTO.getGuid());
            groupBiz.setRowVersion(groupDataDTO.getRowVersion());
            groupBiz.setSecurityDomain(groupDataDTO.getSecurityDomain());
            groupBiz.setIdentitySourceGuid(groupDataDTO.getIdentitySourceGuid());
            groupBiz.setIdentitySourceKey(groupDataDTO.getIdentitySourceKey());
            groupBiz.setNotes(groupDataDTO.getNotes());
            groupBiz.setType(groupDataDTO.getType());
            groupBiz.setLastModifiedBy(groupDataDTO.getLastModifiedBy());
            groupBiz.setLastModifiedOn(groupDataDTO.getLastModifiedOn());
        }
    }


    /**
     * @param groupAccessDTO
     * @param groupDataDTO
     * @return
     */
    private Group convertGroup(GroupAccessDTO groupAccessDTO,
            GroupDataAccessDTO groupDataDTO) {

        // Counterpart taking the directory DTO first; the row must be non-null, and unlike the
        // other overload it copies the member filter instead of the AD group type.
        Group groupBiz = new Group();

        //Set Group Data
        groupBiz.setGuid(groupDataDTO.getGuid());
        groupBiz.setRowVersion(groupDataDTO.getRowVersion());
        groupBiz.setSecurityDomain(groupDataDTO.getSecurityDomain());

        groupBiz.setLastModifiedOn(groupDataDTO.getLastModifiedOn());
        groupBiz.setLastModifiedBy(groupDataDTO.getLastModifiedBy());

        groupBiz.setIdentitySourceGuid(groupDataDTO.getIdentitySourceGuid());
        groupBiz.setIdentitySourceKey(groupDataDTO.getIdentitySourceKey());
        groupBiz.setType(groupDataDTO.getType());
        groupBiz.setNotes(groupDataDTO.getNotes());

        if(groupAccessDTO==null)
            return groupBiz;

        //Set Group Access Data
        groupBiz.setName(groupAccessDTO.getName());
        groupBiz.setMemberFilter(groupAccessDTO.getMemberFilter());
        groupBiz.setAttributes(groupAccessDTO.getAttributes());

        groupBiz.setIdSourceDescription(groupAccessDTO.getIdSourceDescription());

        return groupBiz;
    }


    /**
     * Renames attributes in place to physical names, failing on the first unmapped name; entries
     * before it are already renamed when that happens.
     */
    private void mapAttributes(IdentitySource is, Group groupBiz) throws InvalidArgumentException {

        Attribute[] extended;
        if(groupBiz.getAttributes() != null){
            // Ensure no invalid data gets through the wire
            extended = groupBiz.getAttributes();
            for(Attribute element : extended){
                // Ensure logical attribute name exists in mapping
                String phyName = is.getGroupMappings().get(element.getName());
                if (null == phyName) {
                    throw new InvalidArgumentException("Attribute undefined!","GROUP_INVALID_ATTRIBUTE");
                }
                element.setName(phyName);
            }
        }

    }

    /**
     * Reverse of mapAttributes, in place; names missing from the reverse mapping become null.
     */
    private void unMapAttributes(IdentitySource is, GroupAccessDTO groupDAL) {
        // Map extended attributes back to logical names
        Attribute[] extended;
        if(groupDAL.getAttributes() != null){
            extended = groupDAL.getAttributes();
            for(Attribute element : extended){
                //Logical name
                Map<String, String> revMap = is.getGroupReverseMappings();
                String logicalName = revMap.get(element.getName());
                element.setName(logicalName);
            }
        }
    }

    /**
     * All three overloads record a failed admin event and always throw, so callers treat the call
     * as the end of the denied path.
     */
    protected void logPermissionError(Group parent, Group child, AdminActionKey action) throws InsufficientPrivilegeException{
        AUDIT_LOG.logAdminEvent(action, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, parent.getDomainObjectDetails(), child.getDomainObjectDetails(), new String[0]);
        throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
    }

    protected void logPermissionError(Group parent, Principal child, AdminActionKey action) throws InsufficientPrivilegeException{
        AUDIT_LOG.logAdminEvent(action, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, parent.getDomainObjectDetails(), child.getDomainObjectDetails(), new String[0]);
        throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
    }

    protected void logPermissionError(AdminActionKey action, SecurityDomain domain) throws InsufficientPrivilegeException{
        AUDIT_LOG.logAdminEvent(action, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, domain.getDomainObjectDetails(), null, new String[0]);
        throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
    }

    /**
     * A false return from the audit log aborts the operation with AuditLogFailureException, after
     * the data change has already been made.
     */
    private void auditLog(Group group, AdminActionKey action) throws AuditLogFailureException {
        if (!AUDIT_LOG.logAdminEvent(action, group.getDomainObjectDetails(), new String[0])) {
            throw new AuditLogFailureException();
        }
    }

    private void auditLog(Group parent, Group child, AdminActionKey action) throws AuditLogFailureException {
        if (!AUDIT_LOG.logAdminEvent(action, parent.getDomainObjectDetails(), child.getDomainObjectDetails(), new String[0])) {
            throw new AuditLogFailureException();
        }
    }

    private void auditLog(Group parent, Principal child, AdminActionKey action) throws AuditLogFailureException {
        if (!AUDIT_LOG.logAdminEvent(action, parent.getDomainObjectDetails(), child.getDomainObjectDetails(), new String[0])) {
            throw new AuditLogFailureException();
        }
    }

    /**
     * Returns parent group GUIDs of a principal, cached per lower-cased principal id so ids
     * differing only in case share an entry. On a miss the groups are computed, deduplicated by
     * GUID and stored, and the pending update is cancelled if computation fails.
     */
    public GUID[] getMemberOfGroupsForPrincipal(GUID identitySource, GUID principal, boolean runtime)
            throws InsufficientPrivilegeException, DataNotFoundException {

        String cacheKey = principal.getId().toLowerCase();

        try {
            GUID[] cachedGuid = (GUID[]) membershipCache.get(cacheKey);

            // A clone is returned so callers cannot alter the cached array.
            return cachedGuid.clone();
        } catch (IMSCacheEntryNeedsRefreshException e) {
            boolean cancel = true;

            try {
            	// Use a set to prevent duplicates
            	Set<GUID> guids = new HashSet<GUID>();
            	Set<Group> batchedGroups = getMemberOfGroupsForPrincipalAsSet(identitySource, principal, runtime);
                for (Group group : batchedGroups) {
                    guids.add(group.getGuid());
                }
                membershipCache.put(cacheKey, guids.toArray(new GUID[guids.size()]));
                cancel = false;
                return guids.toArray(new GUID[guids.size()]);
            } finally {
            	if (cancel) membershipCache.cancelUpdate(cacheKey);
            }
        }
    }

	public Set<GUID> getAllGroupsPrincipalBelongsTo(GUID identitySource,
			GUID principal) throws InsufficientPrivilegeException,
			DataNotFoundException {
		return getAllGroupsPrincipalBelongsTo(identitySource, principal, true);
	}

	/**
	 * As above; the flag is handed to getMemberOfGroupsForPrincipal.
	 */
	public Set<GUID> getAllGroupsPrincipalBelongsTo(GUID identitySource,
			GUID principal, boolean runtime) throws InsufficientPrivilegeException,
			DataNotFoundException {
		// The array from getMemberOfGroupsForPrincipal is already free of duplicates; the set form
		// gives callers constant-time membership tests.
		GUID[] parents = getMemberOfGroupsForPrincipal(identitySource, principal, runtime);

		Set<GUID> result = new HashSet<GUID>();
		for(GUID group: parents){
			if(!result.contains(group))
				result.add(group);
		}
		
		return result;
	}

    /**
     * Returns direct parents of a group. With runtime set, a non-runtime source that names a
     * runtime source is replaced by it. Internal groups read parents from the store; external
     * groups combine their directory parents with internal groups that list them.
     */
    public GUID[] getMemberOfGroupsForGroup(GUID identitySource, GUID group,boolean runtime)
            throws InsufficientPrivilegeException, DataNotFoundException {
        Group g = lookup(identitySource, group);
        IdentitySource is = this.isAdmin.trustedLookup(g.getIdentitySourceGuid());
        if(runtime && !is.isRuntimeOnly() && null != is.getRuntimeSource())
            is = this.isAdmin.trustedLookup(is.getRuntimeSource());
        if (is.isInternal()) {
                return this.groupAccessSQL.getDirectParentGroups(is, group);
        } else {
            List<GUID> groupGuids = new ArrayList<GUID>();
            // LDAP and NIS groups ask their directory for parents by stored key; local OS groups
            // have no directory parents.
            if (is.isLDAP()) {
                GUID[] groupDNs = this.groupAccessLDAP.getMemberOfGroups(is, new DNGUID(g.getIdentitySourceKey()));
                for (GUID guid : groupDNs) {
                    groupGuids.add(guid);
                }
            } else if (is.isNIS()) {
                GUID[] groupDNs = this.groupAccessNIS.getMemberOfGroups(is, new NISGUID(g.getIdentitySourceKey()));
                for (GUID guid : groupDNs) {
                    groupGuids.add(guid);
                }
            } else if (!is.isLocalIS()) {
                // Any other external source type fails with an unchecked RuntimeException.
                throw new RuntimeException("Unsupported identity source type.");
            }

            // Internal parents are found by the GUID the caller passed, which for registered
            // groups is the registration GUID.
            GUID[] internalGroups = this.groupAccessSQL.getDirectParentGroups(this.isAdmin.getInternalIdentitySource(), group);
            for (GUID guid : internalGroups) {
                groupGuids.add(guid);
            }

            return groupGuids.toArray(new GUID[groupGuids.size()]);
        }
    }

    /**
     * A denial is audited and raises InsufficientPrivilegeException; for an unregistered group the
     * audit arguments carry its key so the record identifies it.
     */
    private void authzCheck(Group group, String authAction, AdminActionKey actionKey) throws InsufficientPrivilegeException {
        ResourceData resourceData = new ResourceData();
        resourceData.setAdminResource("GROUP");
        resourceData.setSecurityDomain(group.getSecurityDomain());
        resourceData.setIdentitySource(group.getIdentitySourceGuid());
        resourceData.setResourceValues(new GroupValues(group));
        if (!this.authz.checkAccess(authAction, resourceData)) {
            String[] args = null;
            if (group.getLastModifiedOn() == null && group.getGuid() != null) {
                args = new String[] { group.getGuid().getId() };
            }
            AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, group.getDomainObjectDetails(), null, args);
            throw new InsufficientPrivilegeException("Unauthorized Group action attempted.");
        }
    }

    /**
     * Variant passing attribute definition GUIDs so rights on individual attributes are checked as
     * well.
     */
    private void authzCheck(Group group, String authAction, AdminActionKey actionKey, List<GUID> attributes) throws InsufficientPrivilegeException {
        ResourceData resourceData = new ResourceData();
        resourceData.setAdminResource("GROUP");
        resourceData.setSecurityDomain(group.getSecurityDomain());
        resourceData.setIdentitySource(group.getIdentitySourceGuid());
        resourceData.setResourceValues(new GroupValues(group));
        if (!this.authz.checkAccess(authAction, resourceData, attributes.toArray(new GUID[0]))) {
            AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, group.getDomainObjectDetails(), null, new String[0]);
            throw new InsufficientPrivilegeException("Unauthorized Group action attempted.");
        }
    }

    /**
     * Acts only on top-level domains and requires DELETE on DOMAIN. A runtime-only source is
     * skipped; external sources lose only registrations unless delFlag is set, and internal groups
     * are always deleted.
     */
    public void dereferenceTopLevelDomain(GUID domainId, GUID identSrcId, boolean delFlag ) 
    throws ConcurrentUpdateException, UnexpectedDataStoreException, 
    InvalidArgumentException, InsufficientPrivilegeException, ObjectInUseException, DataNotFoundException {

        SecurityDomain domain = sdAdmin.trustedLookup(domainId);
        if (domain.isTopLevel()) {
            if (!authz.checkAccess("DELETE", "DOMAIN")) {
                logPermissionError(AdminActionKey.DEREFERENCE_REALM, domain);
            } 
            IdentitySource identSrc = isAdmin.trustedLookup(identSrcId);
            if(identSrc.isRuntimeOnly()) {
                return;
            } 
            if (!identSrc.isInternal() && !delFlag) {
                unregisterDomainGroups(domainId, identSrcId);
            } else {
                deleteDomainGroups(domainId, identSrcId);
            }
        } else {
            Object[] params = new Object[] { domain.getKey().getTypedGuid(), domain.getName() };
            throw new InvalidArgumentException("Invalid action for a subdomain", "TOPLEVEL_SECURITY_DOMAIN_REQ", params);
        }
    }

    private void deleteDomainGroups(GUID topLevelDomainId, GUID identSrc) 
    throws ObjectInUseException, DataNotFoundException {

        // Walks each related domain and repeats the search until no row remains, since deletions
        // shrink the result; a null identSrc covers groups of all sources.
        Collection<GUID> domainLst = sdAdmin.trustedGetRelations(topLevelDomainId);
        Iterator<GUID> domItr;
        GUID secDomainId;
        GroupDataAccessDTO[] groupDataLst = null;

        domItr = domainLst.iterator();
        while (domItr.hasNext()) {
            //Group list for each domain
            secDomainId = domItr.next();

            Filter filter;
            if (null == identSrc) {
                filter = Filter.equal("OWNER_ID", secDomainId.getId());
            } else {
                filter = Filter.and(
                        Filter.equal("OWNER_ID", secDomainId.getId()),
                        Filter.equal("IDENTITY_SRC_ID", identSrc.getId()));
            }

            do {
                groupDataLst = groupAccessSQL.searchGroupData(filter, 0);
                for (int i = 0; i < groupDataLst.length; i++) {
                    try {
                        trustedDelete(groupDataLst[i].getIdentitySourceGuid(), groupDataLst[i].getGuid());
                    } catch (UnexpectedDataStoreException e ) {
                        //remove the group data as the group couldn't be deleted at LDAP,
                        //otherwise this would loop forever
                        AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_GROUP, Result.WARN, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String[]{});
                        trustedUnregister(groupDataLst[i].getGuid());
                    } catch (InvalidArgumentException exc) {
                        // The runtime-only refusal from trustedDelete is rethrown as the unchecked
                        // SystemException.
                        throw new SystemException("Possible relation corruption, attempt to delete a domains group using a RT identitySource", exc);
                    }
                }

            } while (groupDataLst.length > 0);

        }
        // Flushed once after all domains, since every deleted group could appear in cached parent
        // arrays.
        membershipCache.flushAll();
    }

    /**
     * Same repeat-until-empty loop removing registrations only; trustedUnregister still deletes an
     * internal group outright.
     */
    private void unregisterDomainGroups(GUID topLevelDomainId, GUID identSrcId) throws UnexpectedDataStoreException, DataNotFoundException, ObjectInUseException {

        Collection<GUID> domainLst = sdAdmin.trustedGetRelations(topLevelDomainId);
        Iterator<GUID> domItr;
        GUID secDomainId;
        GroupDataAccessDTO[] groupDataLst = null;

        domItr = domainLst.iterator();
        while (domItr.hasNext()) {
            //Group list for each domain
            secDomainId = domItr.next();

            Filter filter = Filter.and(Filter.equal("OWNER_ID", secDomainId.getId()),
                    Filter.equal("IDENTITY_SRC_ID", identSrcId.getId()));

            do {
                groupDataLst = groupAccessSQL.searchGroupData(filter, 0);
                for (int i = 0; i < groupDataLst.length; i++) {
                    trustedUnregister(groupDataLst[i].getGuid());
                }

            } while (groupDataLst.length > 0);

        }
        membershipCache.flushAll();

    }

	/**
	 * Passes fetchAllInternalMembers false, so for internal groups only members from the given
	 * source are collected, then resolves them within the given domain scope.
	 */
	public Principal[] searchMemberPrincipals(GUID securityDomain, boolean searchSubDomain,
			GUID identitySource, GUID group, Filter filter, Filter systemFilter, int limit, String[] attributeMask)
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException{
		IdentitySource is = this.isAdmin.trustedLookup(identitySource);  
		HashMap<IdentitySource, List<GUID>> allMemeberUserMap = getPrincipalGUIDs(is, group, false);
		return searchMemberUserDetails(securityDomain, searchSubDomain, filter, systemFilter, limit, attributeMask, allMemeberUserMap);
	}

	/**
	 * Returns member groups of a group, with the parent looked up without a source. Internal
	 * parents use the optimized member search and chunked directory lookups; NIS parents have
	 * none; AD, ADAM, other LDAP and local OS parents become a member filter run through
	 * searchSingleIS per source with the remaining limit.
	 */
	public Group[] searchMemberGroups( GUID securityDomain, boolean searchSubDomain,
			GUID identitySource, GUID group, Filter filter, Filter systemFilter,
			int limit) throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException {

		Group parent = this.lookup(null, group);

		IdentitySource parentGroupIS = this.isAdmin.trustedLookup(parent.getIdentitySourceGuid());

		if (parentGroupIS.isInternal()) {
			try {	
				// Rows are keyed by lower-cased source key so directory results, whose keys may
				// differ in case, can be joined back to them.
				Map<String, GroupDataAccessDTO> memberMap = getInternalGroupMembersMap(
						groupAccessSQLOptimizedMemberSearch.search(
								(IMSGUID) group, systemFilter));
				// Member rows are regrouped per source, keeping only the requested source unless
				// all were asked for.
				Map<IdentitySource, List<GUID>> allISMap = populateGroupMemberHashMap(
						identitySource, memberMap);
				// The limit and domain visibility are applied during the chunked directory
				// lookups.
				Collection<Group> foundGroups = getMemberGroupDataInternalGroup(securityDomain, searchSubDomain, filter,
						limit, memberMap, allISMap);
				return foundGroups.toArray(new Group[foundGroups.size()]);
			} catch (SQLException sqlE) {
				// The store's SQLException is reported as DataNotFoundException with the original
				// as cause.
				throw new DataNotFoundException("SQLException: "
						+ sqlE.getMessage(), "GROUP_INVALID_ATTRIBUTE", sqlE,
						new Object[] {});
			}
		} else if (parentGroupIS.isNIS()) {
			return new Group[0];
		} else {

        Filter memberFilter = null;
        Collection<IdentitySource> identitySources;
			// Limit search to parents member of property
			if (parentGroupIS.isAD() || parentGroupIS.isADAM()) {
            // For sources where isAD or isADAM holds, members are found by filtering on the
            // source's member-of mapping equal to the parent's DN, across sources of the same
            // type.
            GUID dnguid = new DNGUID(parent.getIdentitySourceKey());
            memberFilter = Filter.and(filter, Filter.equal(parentGroupIS.getGroupMapMemberOf(), dnguid));
				identitySources = getIdentitySources(securityDomain, identitySource, 
						parentGroupIS.getSrcType());
			} else if (parentGroupIS.isLDAP()) {
				// Other LDAP directories are searched by the parent's direct member DNs instead.
				GUID dnguid = new DNGUID(parent.getIdentitySourceKey());
				GUID[] directMembers =   this.getGroupAccess(parentGroupIS).getDirectMembers(parentGroupIS, dnguid);
				memberFilter = Filter.and(filter, Filter.inGuidArray("dn", directMembers));
				identitySources = getIdentitySources(securityDomain, identitySource, 
						parentGroupIS.getSrcType());
        } else if (parentGroupIS.isLocalIS()) {
            // On Windows with a Local OS identity source, search the AD groups that are members
            // of the local group; otherwise the group has no members.
            if (SystemUtils.IS_OS_WINDOWS && getLocalOsIdentitySource() != null) {
                    // On Windows with a local OS source present, the AD groups that are members of
                    // the local group are matched by objectSid.
                    Collection<GroupAccessDTO> adGroups = this.localISGroupWithDomainGroupMemberSearch.getADGroupsMembersOfLocalISGroup(parent.getName());
                    Filter adGroupsFilter = Filter.in("objectSid", adGroups, new LocalOsGroupSidConverter());
                    memberFilter = Filter.and(filter, adGroupsFilter);
                    identitySources = getIdentitySources(securityDomain, identitySource, 0);
        } else {
                    return new Group[0];
                }
			} else {
				// Any other parent source type is rejected.
				throw new InvalidArgumentException(
						"Unsupported identity source type specified for the Group GUID.",
						"IDENTITY_SOURCE_NOT_FOUND");
			}

			Collection<Group> memberGroups = new LinkedList<Group>();
        // Runs searchSingleIS on each candidate source with the remaining limit, as search() does.
        SecurityDomain sd = sdAdmin.trustedLookup(securityDomain);
        for (IdentitySource ids : identitySources) {
        	memberGroups.addAll(searchSingleIS(sd, searchSubDomain, ids, memberFilter, systemFilter, limit - memberGroups.size()));
        	if (memberGroups.size() >= limit) {
        		break;
        	}
        }
			return memberGroups.toArray(new Group[memberGroups.size()]);
		}
	}

    /**
     * With the all-sources GUID, returns the domain's sources whose getSrcType equals type;
     * otherwise the single named source whatever its type.
     */
    private Collection<IdentitySource> getIdentitySources(GUID securityDomain, GUID identitySource, int type)
			throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException {
		 Collection<IdentitySource> result = new HashSet<IdentitySource>();
		 if (IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySource)) {
    		 IdentitySource[] allIds = this.isAdmin.getIdentitySources(securityDomain, true);
    		 for (IdentitySource ids: allIds ) {
    			 if (type == ids.getSrcType()) {
    				 result.add(ids);
    			 }
    		 }
		 }
		 else {
			 result.add(this.isAdmin.trustedLookup(identitySource));
		 }
		return result;
	}	
	
	/**
	 * Seeds a map with every known source and an empty LinkedList, so later code can append
	 * without null checks.
	 */
	private HashMap<IdentitySource, List<GUID>> getIdentitySourceMap(){
		HashMap<IdentitySource, List<GUID>> allISMap =
			new  HashMap<IdentitySource, List<GUID>>();
		IdentitySource[] allIS =  this.isAdmin.trustedGetIdentitySources();
		for(IdentitySource is:allIS){
			allISMap.put(is, new LinkedList<GUID>());
		}
		return allISMap;
	}
	
	/**
	 * Keys are lower-cased source keys; a later row with the same key replaces an earlier one.
	 */
	private HashMap<String, GroupDataAccessDTO> getInternalGroupMembersMap(ArrayList<GroupDataAccessDTO> members){
		HashMap<String, GroupDataAccessDTO> membersMap = new HashMap<String, GroupDataAccessDTO>();
		for (GroupDataAccessDTO dto : members){
			membersMap.put(dto.getIdentitySourceKey().toLowerCase(), dto);
		}
		return membersMap;
	}

    /**
     * Files each member row's typed key under its source, skipping rows from other sources unless
     * all sources were requested.
     */
    private Map<IdentitySource, List<GUID>> populateGroupMemberHashMap(GUID identitySource, Map<String, GroupDataAccessDTO> memberMap)
    throws InvalidArgumentException, DataNotFoundException {
		Map<IdentitySource, List<GUID>> allISMap = getIdentitySourceMap();
		for (Map.Entry<String, GroupDataAccessDTO> entry : memberMap
				.entrySet()) {
			GroupDataAccessDTO dto = entry.getValue();
			if (!IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySource)
					&& !dto.getIdentitySourceGuid().equals(identitySource)) {
				continue;
			}
			IdentitySource isForGroup = this.isAdmin.trustedLookup(dto
					.getIdentitySourceGuid());
			GUID lookupGuid = convertToIdentitySourceTypedGuid(isForGroup, dto
					.getIdentitySourceKey());
			allISMap.get(isForGroup).add(lookupGuid);
		}
		return allISMap;
	}	
	
	/**
	 * Files each member principal's typed key under its source; a source absent from the map is
	 * skipped.
	 */
	private void populateUserMemberHashMap(List<PrincipalDataKeysDTO> memberUsers,
			HashMap<IdentitySource, List<GUID>> allISMap)
			throws InvalidArgumentException, DataNotFoundException {
		for (PrincipalDataKeysDTO dto : memberUsers) {
			String userISKey = dto.getIdentitySourceKey();
			IdentitySource isForUser = this.isAdmin.trustedLookup(dto
					.getIdentitySourceId());
			GUID userGUID = convertToIdentitySourceTypedGuid( isForUser, userISKey );
			List<GUID> list = allISMap.get(isForUser);
			if (list != null) {
				list.add(userGUID);
				allISMap.put(isForUser, list);
			}
		}
		}	
        
	/**
	 * For each source, matches member keys on DN, NAME, IDENTITY_SRC_KEY or ID in chunks, asks the
	 * directory for at most the remaining limit, joins results to their rows and keeps those owned
	 * by a visible domain.
	 */
	private Collection<Group> getMemberGroupDataInternalGroup(GUID securityDomain, boolean searchSubDomain,
			final Filter filter, final int limit, final Map<String, GroupDataAccessDTO> memberMap,
			Map<IdentitySource, List<GUID>> allISMap) throws InvalidArgumentException {

		Collection<Group> memberGroups = new ArrayList<Group>();

        for (Map.Entry<IdentitySource, List<GUID>> pair : allISMap.entrySet()) {
            // Stops visiting sources once the result count reaches the limit.
            if (memberGroups.size() == limit) {
				break;
			}
            final IdentitySource is = pair.getKey();
            List<GUID> memGroupGUIDs = pair.getValue();
            if (memGroupGUIDs != null && !memGroupGUIDs.isEmpty()) {
                // Limit filter physically
                final String attributeName;
                final GroupAccess access;
                if (is.isLDAP()) {
                    attributeName = "DN";
                    access = this.groupAccessLDAP;
                } else if (is.isNIS()) {
                    attributeName = "NAME";
                    access = groupAccessNIS;
                } else if (is.isLocalIS()) {
                    attributeName = "IDENTITY_SRC_KEY";
                    access = this.groupAccessLocalIS;
                } else if (is.isInternal()) {
                    attributeName = "ID";
                    access = this.groupAccessSQL;
                } else {
                    throw new InvalidArgumentException(
                            "Unsupported identity source type specified for the Group GUID.",
                            "IDENTITY_SOURCE_TEMPLATE_NOT_FOUND");
                }

				// Sources with no visible domain are skipped.
				Set<GUID> visibleSecDoms = new HashSet<GUID>(Arrays.asList(getVisibleDomains(securityDomain, is.getGuid(),
						searchSubDomain)));
				if (visibleSecDoms.isEmpty()) {
					continue;
				}

                ChunkedProcessingTemplate<GUID, GUID> template = new ChunkedProcessingTemplate<GUID, GUID>(MEMBER_CHUNK_SIZE);

				ChunkProcessingCallback<GUID> callback = new ChunkProcessingCallback<GUID>() {

                    public void processChunk(Collection<GUID> chunk) {
                        Filter memFilter = Filter.and(filter, Filter.in(attributeName, chunk));

                        // Each chunk asks for at most the remaining number of results.
                        GroupAccessDTO[] found = access.searchGroup(is, memFilter, limit
                                - memberGroups.size());
						List<Group> asGroups = getMemberGroupAccessDataInternalGroup(
								memberMap, found);
						for (Group grpDTO : asGroups) {
                if (!visibleSecDoms.contains(grpDTO.getSecurityDomain())) {
                                continue;
                            }
                            if (memberGroups.size() > limit) {
                                break;
                            }
                            memberGroups.add(grpDTO);
						}
					}
				};

                template.process(memGroupGUIDs, callback);
		}
		}

		return memberGroups;
	}
	
	/**
	 * Joins directory results to rows by lower-cased key; convertGroup(access, data) takes the
	 * registration fields from the row.
	 */
	private List<Group> getMemberGroupAccessDataInternalGroup(Map<String, GroupDataAccessDTO> memberMap, GroupAccessDTO[] groups){
		List<Group> memberGroups = new ArrayList<Group>();
		for(GroupAccessDTO dto:groups){
			GroupDataAccessDTO dataAccess = memberMap.get(dto.getGuid()
					.getId().toLowerCase());
			Group g = convertGroup(dto, dataAccess);
			memberGroups.add(g);
		}
		return memberGroups;
	}

    /**
     * Returns the principal's groups as domain-qualified names, such as SALES\Editors when the
     * group's source has domain name SALES; groups from other sources use their own source's
     * domain name. No authorization is applied.
     */
    public Set<String> trustedGetQualifiedMemberOfGroupsForPrincipal(Principal principal)
            throws DataNotFoundException {
        IdentitySource is = this.isAdmin.trustedLookup(principal.getIdentitySource());
        Set<String> groups = new HashSet<String>();
        Set<Group> externalGroups = internalGetMemberOfGroupsForPrincipal(is, principal);
        if (externalGroups != null) {
            String principalISDomain = is.getDomainName();
            for (Group group : externalGroups) {
                String domain;
                if (is.getGuid().equals(group.getIdentitySourceGuid())) {
                    domain = principalISDomain;
                } else {
                    domain = this.isAdmin.trustedLookup(group.getIdentitySourceGuid()).getDomainName();
                }
                groups.add(domain + "\\" + group.getName());
            }
        }

        return groups;
    }

    /**
     * Maps a key to its registration GUID, or null when unregistered. DN keys are normalized;
     * without a source only a unique row among at most 10 counts, while with a source the first
     * row in that source, or in any source referred to by a runtime-only source, is taken.
     */
    private GUID getIMSGUID(GUID identitySource, GUID groupGuid)
    throws DataNotFoundException {
        if (groupGuid instanceof DNGUID) {
            String normalizedDN = DNGUID.normalize(groupGuid.getId());
            if (identitySource == null) {
                GroupDataAccessDTO[] groups = this.groupAccessSQL.
                        searchGroupData(Filter.equal("IDENTITY_SRC_KEY", normalizedDN), 10);
                if (groups.length == 1) {
                    return groups[0].getGuid();
                }
            } else {
                IdentitySource is = this.isAdmin.trustedLookup(identitySource);
                Filter f = Filter.empty();
                if(!is.isRuntimeOnly()){
                    f = Filter.equal("IDENTITY_SRC_ID", identitySource.getId());
                } else {
                    try{
                        GUID[] referral = this.isAdmin.getRTIdentitySourceReferrals(is.getGuid());
                        for(int i = 0; i< referral.length; i++){
                            f = Filter.or(f, Filter.equal("IDENTITY_SRC_ID", referral[i].getId()));
                        }
                    }catch(InvalidArgumentException e){
                        //not possible
                    }
                }
                f = Filter.and(f, Filter.equal("IDENTITY_SRC_KEY", normalizedDN));
                GroupDataAccessDTO[] pData = this.groupAccessSQL
                        .searchGroupData(f, 2);
                if (pData.length > 0) {
                    return pData[0].getGuid();
                }
            }
            return null;
        } else if (groupGuid instanceof SQLGUID || groupGuid instanceof NISGUID || groupGuid instanceof LISGUID) {
            Filter f = Filter.equal("IDENTITY_SRC_KEY", groupGuid);
            GroupDataAccessDTO[] pData = this.groupAccessSQL
                    .searchGroupData(f, 2);
            return pData != null && pData.length > 0? pData[0].getGuid() : null;
        }

        return groupGuid;   
    }

    private static String getAdminName() {
        return SecurityContext.getCurrentPrincipal().getName();
    }


    /**
     * Filters candidate domains through authorization: the domain and its relations when
     * includeSub is set, otherwise the domain alone.
     */
    private GUID[] getVisibleDomains(GUID securityDomain, GUID identitySource, boolean includeSub) {

        GUID[] securityDomains;
        if (includeSub) {
            Collection<GUID> sdGuids = this.sdAdmin.trustedGetRelations(securityDomain);
            securityDomains = this.authz.filterVisibleDomains("GROUP", identitySource, sdGuids.toArray(new GUID[sdGuids.size()]));
        } else {
            securityDomains = this.authz.filterVisibleDomains("GROUP", identitySource, new GUID[] { securityDomain });
        }
        return securityDomains;
    }

    /**
     * Unlinks a group from all its parents before deletion. Both steps run through
     * SecurityContext.doAsSystem, a failure to find parents yields none, and unlink errors are
     * swallowed so deletion continues.
     */
    private void removeMembershipData(final GUID identitySource, final GUID group) {
        final GUID[] groupGuidArray = new GUID[] {group};

        GUID[] parentGroups = SecurityContext.doAsSystem(new PrivilegedAction<GUID[]>() {

            public GUID[] run() {
    			try {
                    // Parents are read with runtime false so the group's own source is used.
                    return getMemberOfGroupsForGroup(identitySource, group, false);
                } catch (InsufficientPrivilegeException e) {
                    return new GUID[0];
                } catch (DataNotFoundException e) {
                    return new GUID[0];
                }
            }
    	});
    	
        final GUID internalIdSrcGuid = isAdmin.getInternalIdentitySourceGuid();
    	for (final GUID groupRef : parentGroups) {		
            SecurityContext.doAsSystem(new PrivilegedAction<Object>() {

                public Object run() {
        			try {
                        GUID groupIdSrcGuid = null;
                        // Internal parents, which have IMSGUID keys, are addressed through the
                        // internal source; others through the group's own source.
                        if (groupRef instanceof IMSGUID) {
                            groupIdSrcGuid = internalIdSrcGuid;
                        } else {
                            groupIdSrcGuid = identitySource;
                        }
						// ignoreNotLinked is true so parents that no longer contain the group are
						// skipped.
						unlinkGroups(groupIdSrcGuid, groupRef, groupGuidArray, true);
					} catch (InsufficientPrivilegeException e) {
					} catch (DataNotFoundException e) {
					} catch (InvalidArgumentException e) {
					}
					return null;
                }
    		});
    	}
    }

    public void setMembershipCache(IMSCacheManager cache) {
        membershipCache = cache;
    }

    /**
     * Collects internal subgroups recursively through getGroups, which applies READ authorization,
     * so subgroups the caller cannot read are not followed.
     */
    private Set<GUID> getAllInternalSubGroupGuids(IdentitySource internalIS, Group parent) throws
    InsufficientPrivilegeException, DataNotFoundException {
        Set<GUID> guids = new HashSet<GUID>();
        for (Group g : getGroups(parent.getIdentitySourceGuid(), parent.getGuid())) {
            if (internalIS.getGuid().equals(g.getIdentitySourceGuid())) {
                guids.add(g.getGuid());
                guids.addAll(getAllInternalSubGroupGuids(internalIS, g));
            }
        }
        return guids;
    }
    
    /**
     * First external SQL source in listing order, or null if there is none.
     */
    private GUID getExtSQLIDS(){
        GUID identitySource=null;
        IdentitySource[] ids = isAdmin.trustedGetIdentitySources();

        for(IdentitySource element : ids){
            if(element.isExternalSQL()){
                identitySource = element.getGuid();
                break;
            }
        }
        return identitySource;
    }

	/**
	 * Looks the principal up with READ authorization, then reads its groups without further
	 * checks.
	 */
	public Set<Group> getMemberOfGroupsForPrincipalAsSet(GUID identitySource, GUID principal, boolean isRuntime)
		throws InsufficientPrivilegeException, DataNotFoundException {
		Principal p;
		try {
			p = this.principalAdmin.lookup(identitySource, principal);
		} catch (InvalidArgumentException e) {
			// not thrown by a lookup of a principal by its guid
			throw new UnexpectedDataStoreException(e);
		}
		IdentitySource is = this.isAdmin.trustedLookup(p.getIdentitySource());
		return internalGetMemberOfGroupsForPrincipal(is, p);
	}
	
	/**
	 * Internal principals get their groups from the store in one batch. For external principals
	 * the directory's groups are split, 500 keys at a time, into registered groups merged with
	 * their rows and unregistered ones given the source's owner domain and key; the result then
	 * starts from internal groups listing the principal and adds both external sets and the
	 * internal ancestors of registered external groups.
	 */
	private Set<Group> internalGetMemberOfGroupsForPrincipal(IdentitySource is, Principal prin) throws DataNotFoundException{
        if (is.isInternal()) {
            return this.groupAccessSQL.getMemberOfGroupsInBatch(is, prin.getGuid(), getExtendedAttributes(is));
        }

        GUID identitySourceKey;
        // The principal's stored key is wrapped in the GUID type its source expects.
        if (is.isExternalSQL()) {
            identitySourceKey = new SQLGUID(prin.getIdentitySourceKey());
        } else if(is.isNIS()){
            identitySourceKey = new NISGUID(prin.getIdentitySourceKey());
        } else if(is.isLocalIS()){
            identitySourceKey = new LISGUID(prin.getIdentitySourceKey());
        } else if (is.isLDAP()) {
            identitySourceKey = new DNGUID(prin.getIdentitySourceKey());
        } else {
            throw new UnsupportedOperationException("Identity source " + is.getName() 
                                                      + " not supported for group membership search");
        }

        // getExtendedAttributes supplies the physical attribute names fetched with each group.
        Set<Group> groups = this.getGroupAccess(is).getMemberOfGroupsInBatch(is, identitySourceKey, getExtendedAttributes(is));

        ChunkedProcessingTemplate<String, String> searchGroupDataProcessor = new
                ChunkedProcessingTemplate<String, String>(MAXIMUM_SQL_IN_SET_LENGTH);
        RegisteredGroupDataCallback processingCallback = new RegisteredGroupDataCallback(groupAccessSQL,
                                                                                         is, groups);
        searchGroupDataProcessor.process(processingCallback.getGroupIdSrcKeys(), processingCallback);
        for (Group group : processingCallback.getExternalUnregisteredGroups()) {
            group.setSecurityDomain(is.getSecurityDomainGuid());
            group.setIdentitySourceGuid(is.getGuid());
            group.setIdentitySourceKey(group.getGuid().getId());
        }

        // The set is replaced here; the directory groups survive only through the callback's two
        // collections.
        groups = groupAccessSQL.getMemberOfGroupsInBatch(null, prin.getGuid(), null);
        groups.addAll(processingCallback.getExternalRegisteredGroups());
        groups.addAll(processingCallback.getExternalUnregisteredGroups());
        for (Group group : processingCallback.getExternalRegisteredGroups()) {
            // findAllAncestors adds to the same set, so internal groups that contain a registered
            // external group are included.
            groupAccessSQL.findAllAncestors(null, group.getGuid(), null, groups);
        }

        // handle local OS IS group membership for AD users on Windows, only if AD IS has an alias specified.
        if (SystemUtils.IS_OS_WINDOWS && is.isAD() && StringUtils.isNotBlank(is.getAlias())) {
            IdentitySource localOs = getLocalOsIdentitySource();
            if (localOs != null) {
                try {
                    groups.addAll(externalPrincipalMemberOfLocalIS.getGroupsByName(localOs, is.getAlias(), prin.getUserID()));
                } catch (DataNotFoundException e) {
                    if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                        TRACE_LOG.log(Level.VERBOSE, "Failed to find AD user " + is.getAlias() + "\\" + prin.getUserID() + " in the Local OS identity source, ignoring.");
                    }
                }
            }
        }
        return groups;
    }
    
    /**
     * First local OS source in listing order, or null if there is none.
     */
    private IdentitySource getLocalOsIdentitySource() {
        IdentitySource[] allIdentitySources = this.isAdmin.trustedGetIdentitySources();
        for (IdentitySource identitySource : allIdentitySources) {
            if (identitySource.isLocalIS()) {
                return identitySource;
            }
        }
        return null;
    }

	/**
	 * Physical names of the source's extended group attributes, as requested from the directory.
	 */
	private Set<Attribute> getExtendedAttributes(IdentitySource is) {
        AttributeDefinition[] attrDefs = this.attrDefAdmin.trustedGetAttributesForIdentitySource(is.getGuid(), "GROUP", true);
        Set<Attribute> extendedCol = new HashSet<Attribute>();
        for (AttributeDefinition element : attrDefs) {
			Attribute a = new Attribute(is.getGroupMappings()
					.get(element.getName()));
			extendedCol.add(a);
		}
		return extendedCol;
	}

    public void setLocalISGroupWithDomainGroupMemberSearch(LocalISGroupWithDomainGroupMemberSearch search) {
        this.localISGroupWithDomainGroupMemberSearch = search;
    }

    /**
     * Pairs a source-type test with the GUID type used for that source's keys.
     */
    class LocalISIdentitySourceFilter implements IdentitySourceFilter {
        public boolean isMatchingIdentitySource(IdentitySource identitySource) {
            return identitySource.isLocalIS();
        }
        public GUID newIdentitySourceGUID(String identitySourceKey) {
            return new LISGUID(identitySourceKey);
        }
    }

    class NISIdentitySourceFilter implements IdentitySourceFilter {
        public boolean isMatchingIdentitySource(IdentitySource identitySource) {
            return identitySource.isNIS();
        }
        public GUID newIdentitySourceGUID(String identitySourceKey) {
            return new NISGUID(identitySourceKey);
        }
    }

    class LDAPIdentitySourceFilter implements IdentitySourceFilter {
        public boolean isMatchingIdentitySource(IdentitySource identitySource) {
            return identitySource.isLDAP();
        }
        public GUID newIdentitySourceGUID(String identitySourceKey) {
            return new DNGUID(identitySourceKey);
        }
    }

	private interface IdentitySourceFilter {
		public boolean isMatchingIdentitySource(IdentitySource identitySource);

		public GUID newIdentitySourceGUID(String identitySourceKey);
	}

	/**
	 * Lookup groups registered in the system identity source using keys,
	 * callback from {@link ChunkedProcessingTemplate#process(Collection, ChunkProcessingCallback)}
	 */
    static final class RegisteredGroupDataCallback implements
            ChunkProcessingCallback<String> {

		/**
		 * Internal SQL group access
		 */
        private final SystemISGroupAccess systemISGroupAccess;
		
		/**
		 * Parent GROUP_DATA filter with identity source id
		 */
        private final Filter identitySourceFilter;
	
		/**
		 * Groups by identity source key; registered groups are removed by processChunk()
		 */
        private final Map<String, Group> groupsIndexedByIdSrcKey;
	
		/**
		 * Groups found in the external identity source and registered in the internal database.
		 */
        private final List<Group> externalRegisteredGroups;

        /**
         * Indexes the directory groups by key, normalizing DNs for LDAP so they match stored row
         * keys.
         */
        RegisteredGroupDataCallback(SystemISGroupAccess systemISGroupAccess,
        		IdentitySource is, Collection<Group> groups) {
			// Sized for every group turning out to be registered.
			this.externalRegisteredGroups = new ArrayList<Group>(groups.size());
            // Every chunk query is limited to rows of this source.
            this.identitySourceFilter = Filter.equal("IDENTITY_SRC_ID", is.getGuid().getId());
            this.groupsIndexedByIdSrcKey = generateMapIndexedByIdSrcKeyFromSet(is.isLDAP(), groups);
            this.systemISGroupAccess = systemISGroupAccess;
		}

		/**
		 * Add groups found in the database along with searching entries.
		 *
		 * @param chunk
		 */
		public void processChunk(Collection<String> chunk) {
            // Finds rows of this source whose key is in the chunk; each found group leaves the
            // index and gains its registration fields, including the registered GUID.
            Filter chunkFilter = Filter.and(identitySourceFilter, Filter.in("IDENTITY_SRC_KEY", chunk));

            // The search limit equals the chunk size, at most one row per key.
            GroupDataAccessDTO[] registered = systemISGroupAccess.searchGroupData(chunkFilter, chunk.size());
            for (GroupDataAccessDTO groupData : registered) {
                // Removing matched entries is what leaves only unregistered groups in the index.
                Group group = groupsIndexedByIdSrcKey.remove(groupData.getIdentitySourceKey());
                if (group == null) {
                    // unexpected, log it and go on
                    TRACE_LOG.log(Level.VERBOSE, "Unexpected missing group " + groupData.getIdentitySourceKey());
            } else {
                    copyDataToGroup(group, groupData);
                    externalRegisteredGroups.add(group);
            }
        }
        }

		/**
		 * @return identity source keys of the groups not yet found registered
		 */
		public Collection<String> getGroupIdSrcKeys() {
			// Live key view of the index, from which processChunk removes matched keys.
			return groupsIndexedByIdSrcKey.keySet();
		}

		/**
		 * @return registered external group list setup after processing
		 */
		public Collection<Group> getExternalRegisteredGroups() {
			return externalRegisteredGroups;
		}

		/**
		 * @return unregistered external group list setup after processing
		 */
		public Collection<Group> getExternalUnregisteredGroups() {
			// Live view: after processing, the groups no row matched.
			return groupsIndexedByIdSrcKey.values();
		}

		/**
		 * Index the groups by their identity source key, normalized for LDAP.
		 *
		 * @param ldapGroup
		 * @param groups
		 * @return a map of identity source key to group
		 */
        private Map<String, Group> generateMapIndexedByIdSrcKeyFromSet(
                boolean ldapGroup, Collection<Group> groups) {
            Map<String, Group> converted = new HashMap<String, Group>(groups.size());
            for (Group group : groups) {
                String groupKey = group.getGuid().getId();
                if (ldapGroup)
                    groupKey = DNGUID.normalize(groupKey);
                converted.put(groupKey, group);
			}
            return converted;
		}

	}

    /**
     * The principal members of the group, from every identity source they belong to.
     */
    public GUID[] getPrincipalGUIDs(GUID groupGuid)
            throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
        // Member principals of a group from every source, flattened from the per-source map;
        // passing the group's own source with fetchAllInternalMembers true collects all members.
        Group group = lookup(groupGuid);
        IdentitySource is = this.isAdmin.trustedLookup(group.getIdentitySourceGuid());
        List<GUID> members = new ArrayList<GUID>();
        for (List<GUID> guids : getPrincipalGUIDs(is, groupGuid, true).values()) {
            if (guids != null) {
                members.addAll(guids);
            }
        }
        return members.toArray(new GUID[members.size()]);
    }

    /**
     * Registered groups are those with registration data; a group that was not
     * registered keeps the key guid of its identity source.
     */
    public Group[] searchRegisteredGroups(GUID securityDomain, boolean searchSubDomain, GUID identitySource,
            Filter filter, Filter systemFilter, int limit, SearchContext searchContext)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // Keeps only results with a registration row; unregistered results are synthesized with a
        // null lastModifiedOn and are dropped.
        List<Group> registered = new ArrayList<Group>();
        for (Group group : search(securityDomain, searchSubDomain, identitySource, filter, systemFilter, limit)) {
            if (group.getGuid() != null && group.getLastModifiedOn() != null) {
                registered.add(group);
            }
        }
        return registered.toArray(new Group[registered.size()]);
    }

    public Group[] searchPaged(String sessionId, final GUID domainGuid, final boolean searchSubDomains,
            final GUID identitySourceGuid, final Filter filter, final Filter secondaryFilter, int pageSize)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException {
        // The Query runs the unbounded search; pagedSearches keeps the session state and returns
        // up to pageSize results per call.
        return pagedSearches.nextPage(sessionId, pageSize, new Group[0], new PagedSearches.Query<Group>() {
            public Group[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return search(domainGuid, searchSubDomains, identitySourceGuid, filter, secondaryFilter, Integer.MAX_VALUE);
            }
        });
    }

    public Group[] searchMemberGroupsPaged(String sessionId, final GUID domainGuid, final boolean searchSubDomains,
            final GUID identitySourceGuid, final GUID groupGuid, final Filter groupFilter, final Filter memberFilter,
            int pageSize) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException {
        // Same paging for member groups, with the Query running searchMemberGroups without a
        // limit.
        return pagedSearches.nextPage(sessionId, pageSize, new Group[0], new PagedSearches.Query<Group>() {
            public Group[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return searchMemberGroups(domainGuid, searchSubDomains, identitySourceGuid, groupGuid, groupFilter,
                        memberFilter, Integer.MAX_VALUE);
            }
        });
    }

    public void endPagedSearch(String sessionId)
            throws InsufficientPrivilegeException, InvalidArgumentException, InvalidSessionException {
        // Discards the stored search state for the session.
        pagedSearches.end(sessionId);
    }
}
