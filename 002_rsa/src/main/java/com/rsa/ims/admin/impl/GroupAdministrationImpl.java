package com.rsa.ims.admin.impl;

import com.rsa.command.InvalidSessionException;
import com.rsa.command.SessionSubjectResolver;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.IterativeSearchException;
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
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.GroupAccess;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.GroupDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISGroupAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterPhysical;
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

import javax.security.auth.Subject;

public class GroupAdministrationImpl
    implements GroupAdministration
{
    protected static TraceLog traceLog = TraceLog.getTraceLogger(GroupAdministrationImpl.class);

    /* My Collaborators */
    private IdentitySourceAdministration isAdmin;
    private SecurityDomainAdministration sdAdmin;
    private PrincipalAdministration principalAdmin;    
    private AttributeDefinitionAdministration attrDefAdmin;
    private Authorization authz;
    private Publisher publisher;
    private CoreValidator validator;
    private SystemISGroupAccess groupAccessSQL;
    private GroupAccess groupAccessLDAP;
    private IMSCacheManager cacheManager;
    private IMSCacheManager membershipCache;
    private SessionSubjectResolver sessionSubjectResolver;

    private AuditLog auditLog = AuditLogFactory.getLog(GroupAdministrationImpl.class);

    private static final String SEARCH_CONTEXT = "groupSearchContext";
    
    /**
     * @param authz The Authorization object.
     **/
    public void setAuthorization(Authorization authz)
    {
        this.authz = authz;
    }

    /**
     * @param validator The CoreValidator object.
     **/
    public void setValidator(CoreValidator validator)
    {
        this.validator = validator;
    }

    /**
     * @param publisher The Publisher object.
     **/
    public void setPublisher(Publisher publisher)
    {
        this.publisher = publisher;
    }
    
    /**
     * @param isAdmin The IdentitySourceAdministration object.
     **/
    public void setIdentitySourceAdministration(IdentitySourceAdministration isAdmin)
    {
        this.isAdmin = isAdmin;
    }
 
    public void setSecurityDomainAdministration(SecurityDomainAdministration sdAdmin)
    {
        this.sdAdmin = sdAdmin;
    }
    
    /**
     * @param pa The PrincipalAdministration object.
     **/
    public void setPrincipalAdministration(PrincipalAdministration pa)
    {
        this.principalAdmin = pa;
    }

    public void setAttributeDefinitionAdministration(AttributeDefinitionAdministration attrDefAdmin)
    {
        this.attrDefAdmin = attrDefAdmin;
    }

    /**
     * @param cache The IMSCache object.
     **/
    public void setCacheManager(IMSCacheManager cache)
    {
        this.cacheManager = cache;
    }
    
    /**
     * @param groupAccess A SQL specific implementation of the GroupAccess object.
     **/
    public void setGroupAccessSQL(SystemISGroupAccess groupAccess)
    {
        this.groupAccessSQL = groupAccess;
    }

    /**
     * @param groupAccess A LDAP specific implementation of the GroupAccess object.
     **/
    public void setGroupAccessLDAP(GroupAccess groupAccess)
    {
        this.groupAccessLDAP = groupAccess;
    }
    
    public void setSessionSubjectResolver(SessionSubjectResolver sessionSubjectResolver)
    {
        this.sessionSubjectResolver = sessionSubjectResolver;
    }
    
    /**
     * SQL identity sources use groupAccessSQL; every other kind, including AD, goes through
     * groupAccessLDAP.
     */
    protected GroupAccess getGroupAccess(IdentitySource identitySource)
    {
        GroupAccess ga;
        
        if (identitySource.isSQL()) {
            ga = groupAccessSQL;
        } else {
            ga = groupAccessLDAP;
        }
        return ga;
    }
    
    /**
     * Creates the group in the identity source first and then its registration row in SQL. The SQL
     * row's GUID is the one returned and set on the group.
     */
    public GUID add(Group group)
        throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DuplicateDataException,
               com.rsa.common.InvalidArgumentException, com.rsa.common.UnexpectedDataStoreException,
            com.rsa.common.DataNotFoundException
    {
        validator.validate(group);

        if (null != group.getAttributes()) {
            Attribute[] attribs = group.getAttributes();
    
            // Need to check for null values in the group's extended attributes
            // These cannot be passed down to LDAP!
            for (int i = 0; i < attribs.length; i++) {
                // A null entry anywhere in the extended attribute array rejects the whole add
                // before anything is written.
                if (null == attribs[i]) {
                    throw new InvalidArgumentException("Null Extended Attribute value", "GROUP_INVALID_ATTRIBUTE");
                }
            }
        }

        // add group to identity source and to db cache
        GUID storedGuid = null;
        IdentitySource identitySource = null;

        // get identitysource info
        try {
            // An unknown identity source is reported to the caller as a bad argument, not as
            // missing data.
            identitySource = isAdmin.trustedLookup(group.getIdentitySourceGuid());
        } catch (DataNotFoundException e) {
            throw new InvalidArgumentException(e);
        }

        // check security domain
        if (group.getSecurityDomain() == null) {
            if (identitySource.getSecurityDomainGuid() == null) {
                throw new InvalidArgumentException("IdentitySource not owned by any domain.",
                        "GROUP_IDENTSRC_NOT_OWNED_BY_DOMAIN",
                        identitySource.getSecurityDomainName());
            }
            group.setSecurityDomain(identitySource.getSecurityDomainGuid());
        } else if (identitySource.isRuntimeOnly()) {
            throw new InvalidArgumentException(
                    "The specified identity source is for "
                            + " runtime only: " + identitySource.getGuid().getId(),
                    "IDENTITY_SOURCE_IS_RTONLY");
        }
        
        // The CREATE check runs after the domain has been defaulted, so it is evaluated against
        // the domain the group will really be stored in.
        authzCheck(group, "CREATE", AdminActionKey.CREATE_GROUP);
        
        // final check, does the securitydomain own the identitySource?
        if (!sdAdmin.getSecurityDomainRootId(group.getSecurityDomain()).equals(identitySource.getSecurityDomainGuid())) {
            throw new InvalidArgumentException("IdentitySource not owned by specified domain.",
                    "GROUP_IDENTSRC_NOT_OWNED_BY_DOMAIN",
                    identitySource.getSecurityDomainName());
        }


        GroupAccessDTO accessDTO = new GroupAccessDTO();
        GroupDataAccessDTO dataDTO = new GroupDataAccessDTO();

        // map any mapped attributes...
        mapAttributes(identitySource, group);

        // copy the core values and the mapped attributes to the access DTO
        accessDTO.setName(group.getName());
        accessDTO.setADGroupType(group.getADGroupType());
        accessDTO.setMemberFilter(group.getMemberFilter());
        accessDTO.setAttributes(group.getAttributes());

        /* Here we enforce last modification data on the core values */
        String modifiedBy = SecurityContext.getCurrentPrincipal().getName();
        Date modifiedOn = new Date(System.currentTimeMillis());
        dataDTO.setSecurityDomain(group.getSecurityDomain());
        dataDTO.setIdentitySourceGuid(group.getIdentitySourceGuid());
        dataDTO.setLastModifiedBy(modifiedBy);
        dataDTO.setLastModifiedOn(modifiedOn);
        dataDTO.setType(group.getType());
        dataDTO.setName(group.getName());
        // Add the description
        dataDTO.setDescription(group.getDescription());

        GUID dataGuid = null;
        // For LDAP the returned key is a DN. It is normalized before storage because later lookups
        // match IDENTITY_SRC_KEY against normalized DNs.
        GUID accessGuid = getGroupAccess(identitySource).addGroup(identitySource, accessDTO);
        if (identitySource.isLDAP()) {
            // normalize DN or we'll miss it to get the Guid
            dataDTO.setIdentitySourceKey(DNGUID.normalize(accessGuid.getId()));
        } else {
            dataDTO.setIdentitySourceKey(accessGuid.getId());
        }
        
        // If the SQL insert or anything before dataGuid is set throws, the finally block removes
        // the just-created LDAP entry so it is not left without a registration row. SQL-backed
        // sources are not rolled back here.
        try {
            dataGuid = groupAccessSQL.addGroupData(dataDTO);
            storedGuid = dataGuid;
            group.setGuid(dataGuid);

            // An audit failure throws after the row is stored. dataGuid is already set by then, so
            // the LDAP entry is kept.
            auditLog(group, AdminActionKey.CREATE_GROUP);

            // Publish a JMS CreateGroup message
            DomainObjectEvent message = new DomainObjectEvent((byte) 10, "Group",
                    dataGuid.toString(), System.currentTimeMillis());

            try {
                // A failed broadcast does not fail the operation; it is only recorded as a system
                // audit event.
                publisher.broadcast(message);
            } catch (PublicationException e) {
                //log the fact that we failed to publish the event
                auditLog.logSystemEvent(SystemActionKey.CREATE_GROUP,
                        Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, identitySource.getGuid().getId(), dataGuid.getId());
            }
                        
        } finally {
            // try to recover after an error
            if (identitySource.isLDAP() && dataGuid == null) {
                try {
                    // Cleanup failures are audited and swallowed so that the original exception
                    // from the try block propagates.
                    getGroupAccess(identitySource).deleteGroup(identitySource, accessGuid);
                } catch (Exception e) {
                    auditLog.logSystemEvent(SystemActionKey.CREATE_GROUP_PARTIAL_FAILURE, Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, e, 
                                            identitySource.getName(), accessGuid.getId(), group.getName());
                }
            
            }
        }

        return storedGuid;
    }

    // fully trusted delete for use in middle tier only
    public void trustedDelete(GUID identitySourceGuid, GUID groupGuid)
            throws com.rsa.common.ObjectInUseException, com.rsa.common.DataNotFoundException,
            com.rsa.common.InvalidArgumentException
    {
        Group group = null;
        
        try {
            // If the group cannot be resolved through the provider, the SQL row alone is used.
            // This lets orphaned registrations still be deleted.
            group = trustedLookup(identitySourceGuid, groupGuid);

        } catch (DataNotFoundException e) {
            /*
             group not found, lookup in database can potentially find it in case of orphaned group, get data from db
             */
            GroupDataAccessDTO dataDTO = groupAccessSQL.lookupGroupData(groupGuid);
            // The group is built from SQL data only, so it has no name or attributes from the
            // provider.
            group = convertGroup(dataDTO, null);
        }

        IdentitySource identitySource = null;

        identitySource = isAdmin.trustedLookup(identitySourceGuid);

        // The stored owner source must equal the source passed in. A mismatch is reported as not
        // found.
        if (!group.getIdentitySourceGuid().equals(identitySource.getGuid())) {
            throw new DataNotFoundException(
                    "Group identity source guid doesn't match specified "
                            + " identitysource: {Group.identitySource GUID} {ISGUID} ", group
                            .getIdentitySourceGuid().getId(), identitySourceGuid.getId());
        }

        //can't delete it if it is a runtime datasource
        runtimeIdentSrcCheck(identitySource);

        // The provider entry is addressed by the stored identity source key, not by the SQL GUID.
        IMSGUID accessGuid = new IMSGUID(group.getIdentitySourceKey());

        // For LDAP the order matters. Memberships are removed while the group can still be
        // resolved, then the SQL row is deleted, and only then the directory entry.
        if (identitySource.isLDAP()) {
            //remove the group membership data
            removeMembershipData(identitySourceGuid, groupGuid);            
            // Remove it from SQL first, then from the provider
            try {
                // The group is looked up again after membership removal; a group gone from the
                // provider falls back to the SQL row.
                group = trustedLookup(identitySourceGuid, groupGuid); // try to get it from provider

            } catch (DataNotFoundException e1) {
                // group object not in access provider
                GroupDataAccessDTO dataDTO = groupAccessSQL.lookupGroupData(groupGuid);
                group = convertGroup(dataDTO, null);
            }

            groupAccessSQL.deleteGroupData(group.getGuid());

            try {
                // A group already missing from LDAP does not stop the delete, because the SQL row
                // is gone by now.
                getGroupAccess(identitySource).deleteGroup(identitySource, accessGuid);
            } catch (DataNotFoundException e) {
                //ignore this, group may have been deleted directly from LDAP
            } catch (UnexpectedDataStoreException e) {
                // On AD, a store failure whose message contains "problem 22" is tolerated. Any
                // other store failure propagates after the SQL row has already been removed.
                if (identitySource.isAD() && e.getMessage().contains("problem 22")) {
                    // ignore acitive directory error 22 
                } else {
                    throw e;
                }
            }
        } else {
            // For non-LDAP sources the provider delete runs first and the SQL row goes second. A
            // provider failure leaves the row in place.
            getGroupAccess(identitySource).deleteGroup(identitySource, accessGuid);
            // Remove from DB
            groupAccessSQL.deleteGroupData(group.getGuid());
        }
        
        auditLog(group, AdminActionKey.DELETE_GROUP);

        // Publish a JMS DeleteGroup message
        DomainObjectEvent message = new DomainObjectEvent((byte) 11, "Group", groupGuid
                .toString(), System.currentTimeMillis());

        try {
            publisher.broadcast(message);
        } catch (PublicationException e) {
            //log the fact that we failed to publish the event
            auditLog.logSystemEvent(SystemActionKey.DELETE_GROUP,
                    Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, group.getName());
        }

        // remove object from cache if it is there
        cacheManager.flushEntry(groupGuid.getId());
        // Every membership entry is flushed, because any principal's nested membership may have
        // passed through this group.
        membershipCache.flushAll(); // this could have affected membership
    }

    public void delete(GUID identitySourceGuid, GUID groupGuid)
            throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ObjectInUseException,
            com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException
    {
        
        // The DELETE check needs a provider-resolvable group. A group that exists only in SQL
        // fails here with DataNotFoundException before trustedDelete is reached.
        authzCheck(trustedLookup(identitySourceGuid, groupGuid), "DELETE",
            AdminActionKey.DELETE_GROUP);
    
        // now do the orig trusted delete code 
        trustedDelete(identitySourceGuid, groupGuid);
    }

    /**
     * A group with no registration row is checked twice. First the candidate is checked with the
     * target domain before anything is written, then the stored group is checked after
     * registration.
     */
    public GUID register(GUID securityDomainGuid, GUID identitySourceGuid, GUID groupKey)
            throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, InsufficientPrivilegeException
    {
        if (null != identitySourceGuid && null != groupKey) {
            Group candidate = null;
            try {
                candidate = trustedLookup(identitySourceGuid, groupKey);
            } catch (DataNotFoundException e) {
                // the registration reports the missing group
            }
            // A null last-modified date is how this class recognizes a group that exists only in
            // the identity source and has no SQL row yet.
            if (null != candidate && null == candidate.getLastModifiedOn()) {
                // check the group as it will be registered
                Group target = (Group) candidate.clone();
                if (null != securityDomainGuid) {
                    target.setSecurityDomain(securityDomainGuid);
                }
                authzCheck(target, "CREATE", AdminActionKey.REGISTER_GROUP);
            }
        }

        // A missing identity source or group is reported from trustedRegister, not from the
        // pre-check above.
        GUID dataGuid = trustedRegister(securityDomainGuid, identitySourceGuid, groupKey);
       
        Group group = trustedLookup(identitySourceGuid, dataGuid);
        authzCheck(group, "CREATE", AdminActionKey.REGISTER_GROUP);
        
        return dataGuid;
    }

    
    public void flushCaches()
    {
        // flush the groups
        cacheManager.flushAll();

        // flush membership as well
        membershipCache.flushAll();
    }

    // fully trusted registration of a group that exists in the identity source
    protected GUID trustedRegister(GUID securityDomainGuid, GUID identitySourceGuid, GUID groupKey)
            throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException
    {
        GroupDataAccessDTO dataDTO;

        GUID newGuid = null;
        IdentitySource identitySource = null;

        // check identitySource
        if (null == identitySourceGuid) { throw new InvalidArgumentException("Invalid identitySource guid.",
                "INVALID_GUID"); }
        if (null == groupKey) { throw new InvalidArgumentException("Invalid group guid.", "INVALID_GUID"); }

        // make sure sourceGuid exists
        try {
            identitySource = isAdmin.trustedLookup(identitySourceGuid);
        } catch (DataNotFoundException e) {
            // The original message key and parameters are kept while the exception type changes to
            // InvalidArgumentException.
            throw new InvalidArgumentException("Could not find identity source with GUID = " + identitySourceGuid.getId(),
                    e.getMessageKey(), e.getParameters());
        }

        Group group = null;
        try {
            group = trustedLookup(identitySourceGuid, groupKey);
        } catch (DataNotFoundException e) {
            // Do nothing.
        }

        // if idsrc-guid combo does exist, we cannot register it again.
        // dbguid for that pair will contain a value
        if ((null != group) && (null != group.getLastModifiedOn())) { 
            return group.getGuid();         
        }

        // This reads the group from the provider, so a group that does not exist there fails the
        // registration with DataNotFoundException.
        GroupAccessDTO groupDTO = loadAccessDTO(identitySourceGuid, groupKey);

        String modifiedBy = getAdminName();
        Date now = new Date();

        dataDTO = new GroupDataAccessDTO();
        dataDTO.setLastModifiedOn(now);
        dataDTO.setLastModifiedBy(modifiedBy);

        dataDTO.setName(groupDTO.getName());
        dataDTO.setIdentitySourceGuid(identitySourceGuid);

        // Initialize the identity source key.
        if (identitySource.isLDAP()) {
            // normalize DN or we'll miss it to get the Guid
            dataDTO.setIdentitySourceKey(DNGUID.normalize(groupKey.getId()));
        } else {
            dataDTO.setIdentitySourceKey(groupKey.getId());
        }

        // without a security domain, the identity source's domain is used
        if (null == securityDomainGuid) {
            dataDTO.setSecurityDomain(identitySource.getSecurityDomainGuid());
        } else {
            dataDTO.setSecurityDomain(securityDomainGuid);
        }

        Group newGroup = convertGroup(dataDTO, groupDTO);

        /* Add dataDTO entry for the group */
        GUID dataGuid = addRegistrationData(newGroup);

        newGuid = dataGuid;

        // flush the new entry so later lookups read the registered data
        cacheManager.flushEntry(newGuid.getId());
        membershipCache.flushAll();

        auditLog(newGroup, AdminActionKey.REGISTER_GROUP);

        return newGuid;
    }

    /**
     * A duplicate-row failure is treated as a concurrent registration rather than a caller error.
     */
    private GUID addRegistrationData(Group group)
            throws ConcurrentUpdateException, InvalidArgumentException
    {
        GUID newGuid = null;
        GroupDataAccessDTO dataDTO = null;

        // Add the group to the database
        dataDTO = convertToDataAccessDTO(group);
        try {
            newGuid = groupAccessSQL.addGroupData(dataDTO);
        } catch (DuplicateDataException e) {
            throw new ConcurrentUpdateException("DuplicateDataException on registration of group: " + group.getName(),
                    "CONCURRENT_UPDATE_ROW_VERSION");
        }
        return newGuid;
    }

    private GroupDataAccessDTO convertToDataAccessDTO(Group group)
    {
        GroupDataAccessDTO dataDTO = new GroupDataAccessDTO();
        // A null group yields an empty DTO rather than an exception.
        if (null == group) { return dataDTO; }

        dataDTO.setGuid(group.getGuid());
        dataDTO.setIdentitySourceGuid(group.getIdentitySourceGuid());
        dataDTO.setIdentitySourceKey(group.getIdentitySourceKey());
        dataDTO.setLastModifiedBy(group.getLastModifiedBy());
        dataDTO.setLastModifiedOn(group.getLastModifiedOn());
        dataDTO.setSecurityDomain(group.getSecurityDomain());
        dataDTO.setRowVersion(group.getRowVersion());
        dataDTO.setName(group.getName());
        return dataDTO;
    }

    /**
     * Caches are flushed before the authorization check, so a refused caller still causes a flush.
     */
    public void unregister(GUID groupGuid) throws com.rsa.common.InsufficientPrivilegeException,
            com.rsa.common.ObjectInUseException, com.rsa.common.DataNotFoundException,
            com.rsa.common.InvalidArgumentException
    {
        if (null == groupGuid) { throw new InvalidArgumentException("Invalid group guid.", "INVALID_GUID"); }

        // The group must resolve through trustedLookup. For external sources that means it must
        // still exist in the provider.
        Group group = trustedLookup(groupGuid);

        IdentitySource idsource = isAdmin.trustedLookup(group.getIdentitySourceGuid());

        // flush object from cache
        cacheManager.flushEntry(groupGuid.getId());
        membershipCache.flushAll();

        // For internal sources, unregistering means deleting the group entirely, with delete()
        // doing its own DELETE check. Other sources only lose the SQL row after an UPDATE check.
        if (idsource.isInternal()) {
            try {
                delete(group.getIdentitySourceGuid(), groupGuid);
            } catch (InvalidArgumentException e) {
                // possible relation corruption on calling delete on a  RT identity source for an internal group
                throw new SystemException("Possible relation corruption, attempt to unregister group with a RT identitySource", e);
            }
        } else {
            authzCheck(group, "UPDATE", AdminActionKey.UNREGISTER_GROUP);
            // Remove the data entry from the database
            groupAccessSQL.deleteGroupData(groupGuid);
        }
    }

    public void update(GUID identitySourceGuid, long rowVersion, GUID groupGuid,
            Modification[] modifications) throws com.rsa.common.ConcurrentUpdateException,
            com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException,
            com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException
    {
        // DNGUID callers have no row version, so the value passed in is replaced with 1 before the
        // update.
        if (groupGuid instanceof DNGUID) {
            // Check for invalid rowVersion when using DNGUID
            rowVersion = 1;
        }

        // An unregistered group is registered first so there is a SQL row to update. This can run
        // the CREATE checks of register().
        Group group = lookupandRegisterGroup(identitySourceGuid, groupGuid);

        GUID resolvedGroupGuid = group.getGuid();

        //Lets flush the original group idf it is in th eSTG out of sync
        cacheManager.flushEntry(resolvedGroupGuid.getId());

        // split the mods array into two arrays...
        List accessMods = new LinkedList();
        List dataMods = new LinkedList();
        
        ArrayList attributeGUIDs = new ArrayList(modifications.length);
        IdentitySource identSource = isAdmin.trustedLookup(identitySourceGuid);

        runtimeIdentSrcCheck(identSource);

        for (int i = 0; i < modifications.length; i++) {
            // Ugh - try to see if this attrib is core or an extended attribute
            try {
                AttributeDefinition attrDef = attrDefAdmin.trustedLookup(identitySourceGuid,
                        "GROUP", modifications[i].getAttribute().getName());

                // If it is a core attribute, then send it to the dalSQL object.
                // otherwise it is a extended attribute.
                if (attrDef.isCoreAttribute()) {
                    // NAME must carry exactly one non-null value. Zero values, a null first value,
                    // or two or more values are rejected.
                    if ("NAME".equals(modifications[i].getAttribute().getName())) {
                        Object[] values = modifications[i].getValues();
                        if (values.length > 1) {
                            throw new InvalidArgumentException("Group name is single valued.", "GROUP_NAME_SINGLEVALUED");
                        } else if (values.length < 1 || values[0] == null) {
                            throw new InvalidArgumentException("Group name value not specified.", "GROUP_NAME_REQUIRED");
                        }
                    }
                    // The SQL change is copied before the name is rewritten below, so SQL keeps
                    // the internal attribute name.
                    dataMods.add(new Modification(modifications[i].getOperation(), modifications[i].getAttribute()
                            .getName(), modifications[i].getValues()));

                } else {
                    // Extended attribute GUIDs are collected so the UPDATE check can also cover
                    // attribute-level permissions.
                    attributeGUIDs.add(attrDef.getGuid());
                }
                
                // map attributes that contain mapped values and
                // send them to the identity source as well
                modifications[i].setName((String) identSource.getGroupMappings().get(
                        modifications[i].getName()));
                accessMods.add(modifications[i]);

            } catch (DataNotFoundException e) {
                // Hook to better handle AD added attributes...
                if (identSource.isAD()
                        && "AD_GROUP_TYPE".equalsIgnoreCase(modifications[i]
                                .getAttribute().getName())) {
                    modifications[i].setName("groupType");
                    accessMods.add(modifications[i]);
                } else {
                    // If it is a group transfer - another authz check is
                    // required
                    if (modifications[i].getAttribute().getName().equals("OWNER_ID")) {
                        // Only the first value is read, as a domain GUID string.
                        IMSGUID targetDomain = new IMSGUID((String) modifications[i].getValues()[0]);
                        // Check the non-modified group for the transfer to the
                        // same domain
                        if (group.getSecurityDomain().equals(targetDomain)) { throw new InvalidArgumentException(
                                "Target domain is same as the source domain", "GROUP_TRANSFER_SAME_OWNER", modifications[i]
                                        .getAttribute().getName()); }

                        // final check, does the securitydomain own the
                        // identitySource?
                        if (!sdAdmin.getSecurityDomainRootId(targetDomain).equals(identSource.getSecurityDomainGuid())) { throw new InvalidArgumentException(
                                "IdentitySource not owned by specified domain.",
                                "GROUP_IDENTSRC_NOT_OWNED_BY_DOMAIN",
                                identSource.getSecurityDomainName()); }
                        
                        // Another authz check is required here for target domain
                        Group gp = (Group) group.clone();
                        gp.setSecurityDomain(targetDomain);
                        authzCheck(gp, "UPDATE", AdminActionKey.UPDATE_GROUP);
                    }
                    // otherwise it is an extended attribute.
                    dataMods.add(modifications[i]);
                }
            }
        }

        // Only caller changes are counted. The bookkeeping changes added below do not make an
        // empty request valid.
        if (accessMods.isEmpty() && dataMods.isEmpty()) { throw new InvalidArgumentException(
                "GROUP_UPDATE_EMPTY_MODIFICATION_SET", "Empty modification set"); }

        authzCheck(group, "UPDATE", AdminActionKey.UPDATE_GROUP, attributeGUIDs);

        // The SQL update receives the old row version together with a change that sets it one
        // higher. For example, rowVersion 4 is sent with ROW_VERSION = 5.
        dataMods.add(new Modification(2, "ROW_VERSION", new Long(rowVersion + 1)));

        /* Here we enforce last modification data on the core values */
        String modifiedBy = SecurityContext.getCurrentPrincipal().getName();
        // The timestamp is normalized by TimestampHelper before it is stored.
        Date modifiedOn = new Date(System.currentTimeMillis());
        dataMods.add(new Modification(2, "LAST_UPDATED_BY", modifiedBy));
        dataMods.add(new Modification(2, "LAST_UPDATED_ON", TimestampHelper
                .normalize(modifiedOn)));

        if (!dataMods.isEmpty()) {
            // SQL is written before the identity source. A provider failure after this point
            // leaves the SQL changes in place.
            groupAccessSQL.updateGroupData(resolvedGroupGuid, rowVersion, (Modification[]) dataMods.toArray(new Modification[0]));
        }

        /*
         * Then update all the other attributes on the identity source
         */
         if (!accessMods.isEmpty()) {
            getGroupAccess(identSource).updateGroup(
                    identSource,
                    new IMSGUID(group.getIdentitySourceKey()),
                    (Modification[]) accessMods
                            .toArray(new Modification[0]));
        }
         
         DomainObjectEvent message = new DomainObjectEvent(
                 (byte) 12, "Group", resolvedGroupGuid.toString(), System.currentTimeMillis());

         try {
             publisher.broadcast(message);
         } catch (PublicationException e) {
             //log the fact that we failed to publish the event
             auditLog.logSystemEvent(SystemActionKey.UPDATE_GROUP,
                     Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, identitySourceGuid.getId(), resolvedGroupGuid.getId());
         }                 



        // flush the cache down this path as we are out of sync
        cacheManager.flushEntry(resolvedGroupGuid.getId());
        Group audGroup = lookup(resolvedGroupGuid);
        auditLog(audGroup, AdminActionKey.UPDATE_GROUP);
    }

    // force a top level transfer of group from subdomain to topleveldomain
    public void trustedTransferToRealm(GUID groupGuid)
             throws com.rsa.common.ConcurrentUpdateException, 
                    com.rsa.common.InvalidArgumentException,
                    com.rsa.common.DataNotFoundException
    {
       Group group = trustedLookup(groupGuid);
       
       // flush the cache down this path        
       cacheManager.flushEntry(groupGuid.getId());         
        
       /* add last modified on/by to the changeset */
       List dataMods = new LinkedList();
       dataMods.add(new Modification(2, "ROW_VERSION", new Long(group.getRowVersion() + 1)));
       String modifiedBy = SecurityContext.getCurrentPrincipal().getName();
       Date modifiedOn = new Date(System.currentTimeMillis());
       dataMods.add(new Modification(2, "LAST_UPDATED_BY", modifiedBy));
       dataMods.add(new Modification(2, "LAST_UPDATED_ON", TimestampHelper
                                     .normalize(modifiedOn)));
       
       // now add the force the group domain to the rootdomain
       GUID domainGuid = group.getSecurityDomain();
       // An unregistered group has no owning domain, so it cannot be moved.
       if (null == domainGuid)
         throw new InvalidArgumentException("GROUP_CANT_TRANSFER_UNREG_GROUP", "Group is unregistered, no domain owner present", null);
       GUID rootGuid = sdAdmin.getSecurityDomainRootId(domainGuid);
       dataMods.add(new Modification(2, "OWNER_ID", rootGuid.getId()));
       
       // Changing only the owner should not create a duplicate. If it does, it is reported as a
       // bad argument.
       try {
           groupAccessSQL.updateGroupData(groupGuid, group.getRowVersion(), (Modification[]) dataMods.toArray(new Modification[0]));
       } catch (DuplicateDataException e) {
           throw new InvalidArgumentException("Illogical duplication exception on group owner modification.",
                                              "DUPLICATE_ENTRY", new String[] {"Group", groupGuid.getId()});
       }
       // flush the cache down this path as we are out of sync
       cacheManager.flushEntry(groupGuid.getId());

       // Audit log the change
       auditLog(group, AdminActionKey.UPDATE_GROUP);
    } 
    

    /**
     * A null identity source lets the GUID alone decide which source is used.
     */
    public Group trustedLookup(GUID groupGuid) throws DataNotFoundException
    {
        return trustedLookup(null, groupGuid);
    }

    public Group lookup(GUID groupGuid) throws
        com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException
    {
        return lookup(null, groupGuid);
    }

    /**
     * READ authorization runs first. The returned clone then holds only the attributes the caller
     * may see.
     */
    public Group lookup(GUID identitySourceGuid, GUID groupGuid) throws
            com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException
    {
        Group group = trustedLookup(identitySourceGuid, groupGuid);
        
        authzCheck(group, "READ", AdminActionKey.READ_GROUP);

        Group clone = null;

        AttributeDefinition[] attrDefs = attrDefAdmin.trustedGetAttributesForIdentitySource(group.getIdentitySourceGuid(),
                "GROUP", false);

        // The maps are keyed by attribute definition name and are compared with the names returned
        // on the group.
        Map attrDefsByName = new HashMap(attrDefs.length);
        Map attrTypeByName = new HashMap(attrDefs.length);
        for (int i = 0; i < attrDefs.length; i++) {
            attrDefsByName.put(attrDefs[i].getName(), attrDefs[i].getGuid()); // mappings,
                                                                              // not
                                                                              // name's
                                                                              // used
            attrTypeByName.put(attrDefs[i].getName(), new Integer(attrDefs[i].getDataType())); // mappings,
                                                                                               // not
                                                                                               // name's
                                                                                               // used
        }
        // Attributes with no visible definition, or whose name matches no definition, are left out
        // of the result.
        GUID[] guids = (GUID[]) attrDefsByName.values().toArray(new GUID[attrDefsByName.size()]);

        GUID[] viewableGuids = authz.filterVisibleAttributes("GROUP",
                group.getIdentitySourceGuid(), group.getSecurityDomain(), guids);

        Set viewables = new HashSet(Arrays.asList(viewableGuids));
        List attributes = new ArrayList(viewables.size());

        // remove attributes not in viewable set
        Attribute[] groupAttribs = group.getAttributes();

        // A group with a null attribute array yields an empty array, not null.
        for (int i = 0; (null != groupAttribs) && (i < groupAttribs.length); i++) {
            String attribName = groupAttribs[i].getName();
            if (viewables.contains(attrDefsByName.get(attribName))) {
                attributes.add(new Attribute(attribName, groupAttribs[i].getValues()));
            }
        }

        clone = (Group) group.clone();
        clone.setAttributes((Attribute[]) attributes.toArray(new Attribute[attributes.size()]));

        return clone;
    }

    /**
     * This resolves a group without authorization. getIMSGUID returns every non-DN GUID unchanged,
     * so null here means a DN with no registration row.
     */
    public Group trustedLookup(GUID identitySourceGuid, GUID groupGuid) throws DataNotFoundException
    {
        Group retGroup = null;
        GroupDataAccessDTO groupDataDTO = null;

        // The DN is resolved to its registered SQL GUID when one exists.
        IMSGUID identSrcGroupGuid = (IMSGUID) getIMSGUID(identitySourceGuid, groupGuid); // lookup
                                                                                           // IMSGuid
        if (null == identSrcGroupGuid) {
            // resolve the identity source from the DN when none is given
            if ((null == identitySourceGuid) && (groupGuid instanceof DNGUID)) {
                identitySourceGuid = isAdmin.trustedGetIdentitySourceWithDN((DNGUID) groupGuid);
            }

            // otherwise, this is going to be a non-IMS group, must be in remote
            // IS, lookup via db
            GroupAccessDTO accessDTO = loadAccessDTO(identitySourceGuid, groupGuid);
            // Unregistered groups come straight from the provider. Their GUID is the DN, their
            // domain is the source's domain, and their last-modified date stays null.
            retGroup = convertGroup(groupDataDTO, accessDTO);
            retGroup.setGuid(groupGuid);

            // groupGuid is dnguid
            // we need to extract the referred key from the returned guid on
            // group access for AD
            retGroup.setIdentitySourceKey(accessDTO.getGuid().getId());
            IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
            retGroup.setIdentitySourceGuid(identitySource.getGuid());
            retGroup.setSecurityDomain(identitySource.getSecurityDomainGuid());
        } else {
            // Else, internal group, this is resolved to IMSGUID, do ordinary
            // DB/cache based lookup
            String cacheGuidString = identSrcGroupGuid.getId();
            try {
                // A cache miss signals through IMSCacheEntryNeedsRefreshException, not null. The
                // hit is deep-copied so callers cannot change the cached group. The attribute
                // array itself is still shared with the cached entry.
                retGroup = (Group) cacheManager.get(cacheGuidString);
                Group tempGroup = (Group) retGroup.deepCopy();
                tempGroup.setAttributes(retGroup.getAttributes());
                retGroup = tempGroup;

                // check the db info
                identSrcMatch(identitySourceGuid, retGroup.getIdentitySourceGuid());
            } catch (IMSCacheEntryNeedsRefreshException e) {
                boolean updateFailed = true;

                // On a miss the group is rebuilt from SQL plus a provider read, then cached.
                try {
                    groupDataDTO = groupAccessSQL.lookupGroupData(identSrcGroupGuid);

                    // With no source given, the stored source is used for the provider read.
                    if (null == identitySourceGuid) {
                        identitySourceGuid = groupDataDTO.getIdentitySourceGuid();
                    } else {
                        // check the args vs. the db info
                        identSrcMatch(identitySourceGuid, groupDataDTO.getIdentitySourceGuid());
                    }
                    
                    GroupAccessDTO groupDTO = loadAccessDTO(identitySourceGuid, new IMSGUID(groupDataDTO.getIdentitySourceKey()));
                    retGroup = convertGroup(groupDataDTO, groupDTO);
                    cacheManager.put(cacheGuidString, retGroup);
                    updateFailed = false;
                } finally {
                    // Any failure while rebuilding cancels the pending cache update, so other
                    // readers are not left waiting on this key.
                    if (updateFailed) {
                        cacheManager.cancelUpdate(cacheGuidString);
                    }
                }

            }
        }

        return retGroup;
    }

    /**
     * A null supplied source always passes. A different source is accepted only if it is
     * runtime-only and is the runtime source of the group's own source.
     */
    private void identSrcMatch(GUID suppliedIdentitySourceGuid, GUID dbIdentitySourceGuid)
            throws DataNotFoundException
    {
        if (null == suppliedIdentitySourceGuid) { return; }

        if (!suppliedIdentitySourceGuid.equals(dbIdentitySourceGuid)) {
            // The supplied GUID is not that of
            // group's identity source GUID.
            // So checkout if the provided guid is of a runtimeonly datasoyrce
            // and if the referred actual
            // source is indeed the groups identity source.
            IdentitySource passedISrc = isAdmin.trustedLookup(suppliedIdentitySourceGuid);
            if (!passedISrc.isRuntimeOnly()) { 
               throw new DataNotFoundException("Group not found in specified identity source",
                    "GROUP_IDENTITY_SOURCE_DISAGREE",
                    new Object[] { suppliedIdentitySourceGuid.getId(), dbIdentitySourceGuid.getId() }); 
            }
            IdentitySource grpISrc = isAdmin.trustedLookup(dbIdentitySourceGuid);
            if ((!passedISrc.getGuid().equals(grpISrc.getRuntimeSource()))) { throw new DataNotFoundException(
                    "Specified RT identity source:" + suppliedIdentitySourceGuid
                            + " doesn't match group RT identity source ref: "
                            + grpISrc.getRuntimeSource(), "GROUP_LOOKUP_IDENTITYSOURCE_BAD"); }
        }
    }

    
    /**
     * Requires READ on GROUP in the source's domain. Refusals are audited before they throw.
     */
    public Collection<Group> findOrphanedGroups(GUID identitySourceGuid)
            throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException,
            InsufficientPrivilegeException
    {
        /*
         * We must check for bad args, do a lookup on the identity source based
         * for diagnostic error messages.
         */
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);

        ResourceData resource = new ResourceData();
        resource.setSecurityDomain(identitySource.getSecurityDomainGuid());
        resource.setIdentitySource(identitySourceGuid);
        resource.setAdminResource("GROUP");

        if (!authz.checkAccess("READ", resource)) { 
            auditLog.logAdminEvent(AdminActionKey.FIND_ORPHANED_GROUPS,
                    Result.FAIL,
                    ReasonKey.INSUFFICIENT_PRIVILEGE,
                    identitySource.getDomainObjectDetails(),
                    null);
   
            throw new com.rsa.common.InsufficientPrivilegeException("Unauthorized Principal action attempted."); 
        }

        Collection<GUID> orphans = trustedFindOrphanedGroups(identitySourceGuid);
        // Orphans are built from SQL rows only, so they carry no name or attributes from the
        // provider.
        return lookupGroupData(orphans);
    }

    // lookup dbguids for orphaned groups
    public Collection<GUID> trustedFindOrphanedGroups(GUID identitySourceGuid)
            throws DataNotFoundException, InvalidArgumentException
    {
        /*
         * We must check for bad args, do a lookup on the identity source based
         * for diagnostic error messages.
         */
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
        // Runtime-only sources are refused. Internal sources always give an empty result, and any
        // other non-LDAP source is refused.
        runtimeIdentSrcCheck(identitySource);
        if (identitySource.isInternal()) {
            // orphans aren't possible in internal collections
            // but this call is not an error
            return Collections.emptyList();
        }

        if (!identitySource.isLDAP()) { 
            throw new InvalidArgumentException("Invalid indentitySrc type for reconcile", "GROUP_INVALID_IDENTSRC_TYPE_FOR_RECONCILE"); 
        }

        // select guids in SQL filtered by current is source
        Filter filter = Filter.equal("IDENTITY_SRC_ID", identitySourceGuid.toString());
        // The limit 0 is used throughout this class to read every matching row.
        GroupDataAccessDTO[] result = groupAccessSQL.searchGroupData(filter, 0, null);

        if (result.length == 0) { return Collections.emptyList(); // no groups in
        // that is source
        }

        // Find orphaned groups in the provided identity source.
        // batch groups in result set into multiples of 10 querying the source and
        // checking against this list 
        // note - this is a list of group GUIDs

        ArrayList orphanedList = new ArrayList();
        // Rows are checked against the directory 10 at a time. For example, 23 rows give full
        // batches 0 and 1, and then batch 2 holds the remaining 3 rows at offset 20.
        int batchSize = 10;
        int nextBatch;
        int batchCount = result.length / batchSize;

        // if source doesn't belong to a domain then just return all groups in
        // IDS from db
        if (identitySource.getSecurityDomainGuid() == null) {
            for (int i = 0; i < result.length; i++) {
                orphanedList.add(result[i].getGuid());
            }
            return orphanedList;
        }

        // else do a batch identity source lookup for all groups on the list to
        // compile result of orphan GUIDS

        // batch for all rows up to next batch boundary (size of 10 for now)
        for (nextBatch = 0; nextBatch < batchCount; nextBatch++) {
            batchSearchMissingGroups(identitySource, result, nextBatch, batchSize, batchSize, orphanedList);
        }
        // find any remainders
        int remainder = result.length % batchSize;
        if (remainder > 0) {
            // After the loop, nextBatch equals batchCount, which is the index of the partial
            // batch.
            batchSearchMissingGroups(identitySource, result, nextBatch, batchSize, remainder, orphanedList);
        }

        return orphanedList;
    }

    /**
     * maxBatchSize fixes the offset of the batch, and batchSize gives how many rows from there are
     * checked. They differ only for the final partial batch.
     */
    private void batchSearchMissingGroups(IdentitySource identitySource, GroupDataAccessDTO[] groupDataArray, int batchNo,
            int maxBatchSize, int batchSize, Collection orphans)
    {
        Filter filter = buildBatchFilter(groupDataArray, batchNo, maxBatchSize, batchSize);

        // The directory query is limited to batchSize results, one per DN in the filter.
        GroupAccessDTO[] accessData = groupAccessLDAP.searchGroup(identitySource, filter, batchSize, null);

        int offset = batchNo * maxBatchSize;

        // if we don't find any
        // batch mark them all as orphaned
        if (accessData.length == 0) {
          for (int i = offset; i < offset + batchSize; i++) {
            orphans.add(groupDataArray[i].getGuid());
          }
          return;
        }
        
        // build a list of the access DTO's found on the source
        List groupList = new ArrayList();
        for (int i = 0; i < accessData.length; i++) {
            groupList.add(accessData[i]);
        }

        boolean absent = true;
        int end = offset + batchSize;
        for (int i = offset; i < end; i++) {
            absent = true;
            for (int j = 0; j < groupList.size(); j++) {

                GroupAccessDTO group = (GroupAccessDTO) groupList.get(j);
                // Directory DNs are normalized before comparison, because stored keys are kept
                // normalized.
                String accessKey = DNGUID.normalize(group.getGuid().getId());
                if (groupDataArray[i].getIdentitySourceKey().equals(accessKey)) {
                    absent = false;
                    // Each directory hit is consumed once, so the inner scan shrinks as rows are
                    // matched.
                    groupList.remove(j);
                    break;
                }
            }
            // if not found, add this data GUID to the list of orphans
            if (absent) orphans.add(groupDataArray[i].getGuid());
            
            // efficiency check.
            // once every group in the access list has been matched,
            // the remaining rows of this batch are orphans
            if ((groupList.size() == 0) && ((end - (i + 1)) > 0)) {
                for (int m = i + 1; m < end; m++) {
                    orphans.add(groupDataArray[m].getGuid());                    
                }
                return;
            }
        }
    }

    /**
     * Builds an OR of dn equality tests over the batch's stored keys, for example (dn=a OR dn=b)
     * OR dn=c. batchSize must be at least 1, or null is returned.
     */
    private Filter buildBatchFilter(GroupDataAccessDTO[] groups, int current, int maxBatchSize,
            int batchSize)
    {
        Filter filter = null;

        int offset = current * maxBatchSize;
        for (int i = offset; i < offset + batchSize; i++) {
            String key = groups[i].getIdentitySourceKey();

            if (null == filter) {
                filter = Filter.equal("dn", key);
            } else {
                filter = Filter.or(filter, Filter.equal("dn", key));
            }
        }
        return filter;
    }

    /**
     * There is no authorization here. The rows are removed from SQL only, and one delete event is
     * published per orphan.
     */
    public Collection<GUID> trustedDeleteOrphanedGroups(GUID identitySourceGuid)
            throws DataNotFoundException, com.rsa.common.ObjectInUseException,
            InvalidArgumentException
    {
        // find the orphans
        Collection<GUID> orphans = trustedFindOrphanedGroups(identitySourceGuid);
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
        // delete all related data
        for (Iterator iter = orphans.iterator(); iter.hasNext();) {
            GUID orphan = (GUID) iter.next();
            cacheManager.flushEntry(orphan.getId());
            groupAccessSQL.deleteGroupData(orphan);

            // Publish group delete event.
            DomainObjectEvent message = new DomainObjectEvent((byte) 11, "Group", orphan.getId(),
                    System.currentTimeMillis());

            // We will declare the operation complete if publication fails but
            // there is an alert
            try {
                publisher.broadcast(message);
            } catch (PublicationException e) {
                //log the fact that we failed to publish the event
                auditLog.logSystemEvent(SystemActionKey.DELETE_GROUP,
                        Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, identitySourceGuid.getId());
            }
        }
        // A single audit entry covers the whole batch. If it fails, the deletes already done stay
        // done.
        if (!auditLog.logAdminEvent(AdminActionKey.REMOVE_ORPHANED_GROUPS, identitySource.getDomainObjectDetails()))
            throw new com.rsa.common.AuditLogFailureException();
        return orphans;
    }

    /**
     * Any GUID without a row stops the whole conversion with DataNotFoundException.
     */
    private Collection<Group> lookupGroupData(Collection<GUID> guids)
        throws DataNotFoundException
    {

        // build group objects from list of guids
        GroupDataAccessDTO dataDTO = null;
        Collection List = new ArrayList(guids.size());

        for (Iterator guidIter = guids.iterator(); guidIter.hasNext();) {
            GUID guid = (GUID) guidIter.next();

            // select based on guid
            dataDTO = groupAccessSQL.lookupGroupData(guid);

            // convert from dataDTO to access convert to Group
            Group group = convertGroup(dataDTO, null);

            // add to list
            List.add(group);
        }
        return List;
    }

    // Internal util find out group and lookup/register
    private Group lookupandRegisterGroup(GUID identitySourceGuid, GUID groupGuid)
        throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException,
            com.rsa.common.InvalidArgumentException
    {
        Group group = null;
        
        try {
            group = trustedLookup(identitySourceGuid , groupGuid);
            
            if(group.getLastModifiedOn() == null) {
                
                GUID securityDomainGuid = sdAdmin.trustedGetDomainRelation(group.getIdentitySourceGuid());
                try {
                    GUID  gguid = register(securityDomainGuid,
                            group.getIdentitySourceGuid(), groupGuid);
                    // After registration the group is read again under its new SQL GUID.
                    group = trustedLookup(group.getIdentitySourceGuid(), gguid);
                } catch (com.rsa.common.ConcurrentUpdateException e) {
                    // A concurrent registration is reported as a data-store error to callers that
                    // do not declare ConcurrentUpdateException.
                    throw new com.rsa.common.UnexpectedDataStoreException(e);            
                }
                
            }
        } catch (DataNotFoundException dne) {
                // A source mismatch is turned into a bad argument only when the caller named a
                // source. Otherwise not found propagates unchanged.
                if(dne.getMessageKey().equals("GROUP_LOOKUP_IDENTITYSOURCE_BAD") && identitySourceGuid != null )
                    throw new InvalidArgumentException("The identity source specified does not correspond to the group. ",
                            "GROUP_LOOKUP_IDENTITYSOURCE_BAD");
                else
                    throw dne;
            
            }
        

        return group;      
    }


    // Internal util find out principal and lookup/register

    private Principal lookupandRegisterPrincipal(GUID identitySourceGuid, GUID principalGuid)
        throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException,
            com.rsa.common.InvalidArgumentException
    {
        Principal principal = null;
       
        try { 
            principal = principalAdmin.trustedLookup(identitySourceGuid, principalGuid);
            
            if(principal.getLastUpdatedOn() == null) {
                    
                GUID securityDomainGuid = sdAdmin.trustedGetDomainRelation(principal.getIdentitySource());
                
                try {
                    GUID  pguid = principalAdmin.register(securityDomainGuid, 
                        principal.getIdentitySource(), principalGuid);
                    principal = principalAdmin.trustedLookup(principal.getIdentitySource(), pguid);
                } catch (com.rsa.common.ConcurrentUpdateException e) {
                    throw new com.rsa.common.UnexpectedDataStoreException(e);            
                }
                
            }
        } catch(DataNotFoundException dne) {
                if(dne.getMessageKey().equals("PRINCIPAL_IDENTITYSOURCE_NOT_FOUND") && identitySourceGuid != null)
                    throw new InvalidArgumentException("The identity source specified does not correspond to the principal. ",
                            "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
                else
                    throw dne;
            
            }

         return principal;      
    }


    /**
     * Reads one group from the provider with all GROUP attributes requested under their mapped
     * names. It returns them renamed back to their internal names.
     */
    private GroupAccessDTO loadAccessDTO(GUID identitySourceGuid, GUID groupGuid)
            throws DataNotFoundException
    {
        // convert to access DTO for pre-existing IMSGuid
        IdentitySource identSource = isAdmin.trustedLookup(identitySourceGuid);
        AttributeDefinition[] attrDefs = attrDefAdmin.trustedGetAttributesForIdentitySource(
                identitySourceGuid, "GROUP", true);

        GroupAccessDTO groupDTO = new GroupAccessDTO();

        // this converts attribute names -> mapped names...
        ArrayList attributes = new ArrayList();
        for (int i = 0; i < attrDefs.length; i++) {
            // A definition with no mapping adds an attribute with a null name to the request.
            attributes.add(new Attribute((String) identSource.getGroupMappings().get(
                    attrDefs[i].getName())));
        }

        groupDTO.setAttributes((Attribute[]) attributes.toArray(new Attribute[attributes.size()]));
        groupDTO.setGuid(groupGuid);
        groupDTO = getGroupAccess(identSource).lookupGroup(identSource, groupDTO);

        Map internalToExternal = identSource.getGroupReverseMappings();
        Attribute[] internalAttribs = groupDTO.getAttributes();
        ArrayList externalAttributes = new ArrayList();

        // if data is null, skip remapping
        // otherwise remap attributes
        if (null != internalAttribs) {
            for (int i = 0; i < internalAttribs.length; i++) {
                Object[] data = internalAttribs[i].getValues();
                
                // if no values then don't do any mapping
                if ((null == data) || (data.length == 0)) {
                  continue;
                }
                String internalName = internalAttribs[i].getName();
                
                // Names from non-SQL sources are lowercased before the reverse-mapping lookup; SQL
                // names are used as returned.
                if (!identSource.isSQL()) {
                    internalName = internalName.toLowerCase();
                }
                // does the attribute name exist as a mapping
                String externalName = (String) internalToExternal.get(internalName);
                if (externalName != null) {
                    AttributeDefinition attrDef = null;
                    
                    //if there' a mapping, then it should also still exist
                    try {
                        attrDef =  attrDefAdmin.trustedLookup(identitySourceGuid,
                                "GROUP", externalName);
                    } catch (DataNotFoundException e) {
                        //clear the external name below
                        externalName = null;
                    } 
                    if (externalName != null && attrDef != null ) {
                        // remap it.
                        Attribute attr = new Attribute(externalName);
                        attr.setValues(data);
                        externalAttributes.add(attr);
                    }                
                }
            }
        }

        // When no attribute survives, the attributes are null rather than an empty array.
        if (!externalAttributes.isEmpty()) {
            Attribute[] attributeArray = new Attribute[externalAttributes.size()];
            attributeArray = (Attribute[]) externalAttributes.toArray(attributeArray);
            groupDTO.setAttributes(attributeArray);
        } else {
            groupDTO.setAttributes(null);
        }

        return groupDTO;
    }

    /**
     * A fetch will always return fresh data from the access provider (not a
     * cached value).
     **/
    protected Group fetch(GUID groupGuid) throws DataNotFoundException
    {
        Group group = null;
        GroupDataAccessDTO dataDTO;
        GroupAccessDTO accessDTO;

        // look up data
        dataDTO = groupAccessSQL.lookupGroupData(groupGuid);

        // Need to create an IdentitySource object using
        // the identityGuid from databaase
        IdentitySource identitySource = isAdmin.trustedLookup(dataDTO.getIdentitySourceGuid());

        // lookup access using identitySourceKey
        accessDTO = getGroupAccess(identitySource).lookupGroup(identitySource,
                new IMSGUID(dataDTO.getIdentitySourceKey()));
        // A provider attribute with no reverse mapping is kept but gets a null name.
        unMapAttributes(identitySource, accessDTO);
        // combine into group
        group = convertGroup(accessDTO, dataDTO);

        // return group
        return group;
    }

    /**
     * Members that are missing or not readable by the caller are left out instead of failing the
     * call.
     */
    public Principal[] getPrincipals(GUID identitySourceGuid, GUID groupGuid)
            throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException
    {
        // first find out if this is a good identitySource
        // this call will know the particulars of why bad args exists
        // even if called with a IdentitySource RT only guid
        isAdmin.trustedLookup(identitySourceGuid);
        List principalList = new LinkedList();

        // for each principal GUID in the group, lookup the principal
        // and return the set of principals found as an answer

        GUID[] guids = getPrincipalGUIDs(groupGuid);
        for (int i = 0; i < guids.length; i++) {
            try {
                principalList.add(principalAdmin.lookup(identitySourceGuid, guids[i]));
            } catch (DataNotFoundException e) {
                // principal not in provider, don't include here
            } catch (InsufficientPrivilegeException e) {
             // principal not readable, don't include here
            }
        }

        return (Principal[]) principalList.toArray(new Principal[0]);
    }

    // Returns the ids of the principals that are direct members of a group.
    public GUID[] getPrincipalGUIDs(GUID groupGuid)
        throws DataNotFoundException, InsufficientPrivilegeException
    {
        // READ authorization on the group applies through lookup.
        Group group = lookup(groupGuid);

        // get the identitysource
        IdentitySource identitySource = isAdmin.trustedLookup(group.getIdentitySourceGuid());
        GUID[] guids = null;
        if (identitySource.isSQL()) {
            guids = groupAccessSQL.getDirectMembers(identitySource, groupGuid);
        } else {
            // LDAP membership is read by the group's stored DN, not by its SQL GUID.
            DNGUID dn = new DNGUID(group.getIdentitySourceKey());
            guids = groupAccessLDAP.getDirectMembers(identitySource, dn);
        }        
        return guids;
    }

    // Returns the direct subgroups of a group

    public Group[] getGroups(GUID identitySourceGuid, GUID groupGuid)
        throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException
    {
        // Integer.MAX_VALUE means no limit.
        return getGroups(identitySourceGuid, groupGuid, Integer.MAX_VALUE, null);
    }

    /**
     * LDAP sources use getDirectMembers here, while SQL uses getDirectSubgroups.
     */
    public Group[] getGroups(GUID identitySourceGuid, GUID groupGuid, int sizeLimit,
            InstanceFilter filter)
            throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException
    {
        List list = new LinkedList();

        // lookup group
        Group group = lookup(identitySourceGuid, groupGuid);

        // get the identitysource
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);

        // get members
        GUID[] guids = null;
        if (identitySource.isSQL()) {
            guids = groupAccessSQL.getDirectSubgroups(identitySource, groupGuid);
        } else {
            DNGUID dn = new DNGUID(group.getIdentitySourceKey());
            guids = groupAccessLDAP.getDirectMembers(identitySource, dn);
        }
        // for each group guid in the group
        // lookup the group in the external system take only successful
        // lookups and return that complete set of groups as an answer
        for (int i = 0; i < guids.length; i++) {                        
            try {
                // only up to the specified limit
                if (i < sizeLimit) {
                    // get the group if found, add to the list
                    Group subgroup = lookup(identitySourceGuid, guids[i]);
                    if (null == filter || filter.matches(guids[i])) {
                        list.add(subgroup);
                    }
                }
            } catch (DataNotFoundException e) {
                // group not in IMA system, don't include in result
                // possible orphans, won't return even though we know about
                // them.
                
                // it is possible to be here from a partial
                // unlink operation
                // Note that it is entirely possible to get a dnguid back here
                // from results of getDirectMembers so we need to handle that
                
            } catch (InvalidArgumentException e) {
                auditLog.logSystemEvent(SystemActionKey.READ_GROUP,
                        Result.WARN,
                        ReasonKey.UNEXPECTED_EXCEPTION,
                        e,
                        identitySourceGuid.getId(),
                        guids[i].getId());
            } catch (InsufficientPrivilegeException e) {
                // there was an entry in the join for a group we don't have
                // visibility to
                // not a security issue, just don't include it in the resulting
                // list
            }
        }

        return (Group[]) list.toArray(new Group[list.size()]);
    }

    public Group[] search(GUID securityDomainGuid, boolean domainTree, GUID identitySourceGuid, Filter attributeFilter,
            int sizeLimit)
        throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException
    {
        return search(securityDomainGuid, domainTree, identitySourceGuid, attributeFilter, Filter.empty(), sizeLimit);
    }
    
    /**
     * A search only runs while the session's context reports more results. Otherwise an empty
     * array is returned.
     */
    public Group[] searchPaged(String searchContextId, GUID securityDomainGuid, boolean domainTree, GUID identitySourceGuid, Filter attributeFilter,
                               Filter dbFilter, int sizeLimit)
        throws com.rsa.common.InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
               InvalidSessionException, IterativeSearchException
    {
        Group[] groups = new Group[0];
        SearchContext searchContext = initializeSearchContext(searchContextId);
        if (searchContext.isHasMore()) {
            groups = search(securityDomainGuid, domainTree, identitySourceGuid, attributeFilter, dbFilter, sizeLimit, searchContext);
            updateSearchContext(searchContext);
        }
        return groups;        
    }
 
    public Group[] search(GUID securityDomainGuid, boolean domainTree, GUID identitySourceGuid, Filter attributeFilter,
                          Filter dbFilter, int sizeLimit)
        throws com.rsa.common.InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException
    {
        return search(securityDomainGuid, domainTree, identitySourceGuid, attributeFilter, dbFilter, sizeLimit, null);
    }
    
    /**
     * securityDomainGuid, identitySourceGuid and both filters are required, and sizeLimit must be
     * positive. searchContext is null for unpaged calls.
     */
    private Group[] search(GUID securityDomainGuid, boolean domainTree, GUID identitySourceGuid, Filter attributeFilter,
                          Filter dbFilter, int sizeLimit, SearchContext searchContext)
    throws com.rsa.common.InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException
    {
        // Validate the arguments
        if (sizeLimit <= 0) { 
            throw new InvalidArgumentException("Search limit must be greater than zero.",
                                               "SEARCH_INVALID_LIMIT");
        }
        
        if (null == securityDomainGuid) {
            throw new InvalidArgumentException("Security domain is a required parameter",
                                               "SEARCH_MISSING_SECURITY_DOMAIN");
        } else if (null == identitySourceGuid) {
            throw new InvalidArgumentException("Identity source is a required parameter",
                                               "SEARCH_MISSING_IDENTITY_SOURCE");
        } else if (null == attributeFilter || null == dbFilter) {
            throw new InvalidArgumentException("Search filter is a required parameter",
                                               "SEARCH_FILTER_REQUIRED");
        }

        
        // Retrieve the identity source
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
        
        // Get the supplied domain
        SecurityDomain scopeDomain = sdAdmin.trustedLookup(securityDomainGuid);

        // If this identity source doesn't belong to the given domain, then there
        // is nothing to search
        if (!scopeDomain.getTopLevelId().equals(identitySource.getSecurityDomainGuid())) {
            return new Group[0];
        }
        
        // perform the guid filtering, this is the confusing part.
        // if we should not include subdomains, then simple filter the viewables
        // to only include the supplied domain
        // otherwise include all relations as well
        GUID[] securityDomainGuids = getVisibleDomains(securityDomainGuid, identitySourceGuid, domainTree);
        if (securityDomainGuids.length <= 0) {
            return new Group[0];
        }
        
        //Add the extra attributeFilter and identityGuidFilter into db query
        Filter identityGuidFilter = Filter.equal("IDENTITY_SRC_ID", identitySourceGuid.getId());
        //Add the extra physical filter
        List resultList  = new ArrayList();

        //attributeFilter always set against the LDAP default be it AOL/SD/AD
        Set coreAttribs = identitySource.getIsGroupCorePhysical();
        // Adds groupType to the core set and maps AD_GROUP_TYPE to it, so filters on AD_GROUP_TYPE
        // translate to the provider attribute.
        coreAttribs.add("groupType");
        Map attribMappings = identitySource.getGroupMappings();
        attribMappings.put("AD_GROUP_TYPE", "groupType");
        FilterPhysical filtPhys = new FilterPhysical(attributeFilter, coreAttribs, attribMappings);
        // freeze the above filter as it will be used in all future case
        attributeFilter = filtPhys.getFilter();

        // partitioning up top level search based on
        // presence of DN
        if (dbFilter.checkEmpty() && scopeDomain.isTopLevel()) {
              // do the read from the provider to get the list of values

              GroupAccessDTO[] records = getGroupAccess(identitySource).searchGroup(identitySource, attributeFilter, sizeLimit, searchContext);
              //load the guids into hash set for containment lookup
              HashSet ids = new HashSet(securityDomainGuids.length);
              for (int i = 0; i < securityDomainGuids.length; i++) {
                  ids.add(securityDomainGuids[i].getId());
              }
              
              //then for each of the records - do a lookup of the group data based on the key
              // in the results...
              for (int i = 0; i < records.length && (resultList.size() <= sizeLimit); i++) {
                  String key = null;
                  if (identitySource.isSQL()) {
                      key = records[i].getGuid().getId();
                  } else {
                      // LDAP keys are normalized to match the stored IDENTITY_SRC_KEY form.
                      key = DNGUID.normalize(records[i].getGuid().getId());
                  }
                  GroupDataAccessDTO[] datas = groupAccessSQL.searchGroupData(Filter.and(identityGuidFilter, dbFilter,
                      Filter.equal("IDENTITY_SRC_KEY", key)), sizeLimit, null);
                  if (datas.length == 1) {
                    // make sure it's not in a subdomain of a topleveldomain
                    if (ids.contains(datas[0].getSecurityDomain().getId())) {
                      resultList.add(convertGroup(datas[0], records[i]));
                    }
                  } else if (datas.length == 0) {
                    // we found the group on the source
                    // but not register in the db as yet
                    // so we craft a dummy data access DTO so its on the 
                    // list and will be returned to the user as needed
                    // correlating for security domain access on this data
                    
                    // double check that the topleveldomain of the identity source
                    // is in the list of authzd guid's
                    if (ids.contains(identitySource.getSecurityDomainGuid().getId())) {
                      // Unregistered provider groups are returned with the provider key as both
                      // GUID and key. They have no row version or last-modified date.
                      GroupDataAccessDTO data = new GroupDataAccessDTO();
                      data.setGuid(records[i].getGuid());
                      data.setIdentitySourceGuid(identitySourceGuid);
                      data.setIdentitySourceKey(records[i].getGuid().getId());
                      data.setSecurityDomain(identitySource.getSecurityDomainGuid());
                      data.setName(records[i].getName());
                      resultList.add(convertGroup(data, records[i]));
                    }
                    
                  } else {
                    // More than one row for one source key is treated as inconsistent stored data.
                    throw new com.rsa.common.DataNotFoundException("GROUP_POSSIBLE_DB_CORRUPTION", records[i].getGuid().getId());
                  }
              }
        // best case, this is not a top level search OR
        // non empty filter
        // reduce as much as we can to only the subdomain case
        } else {
            // select guids in SQL filtered by domains and identity source...
            // for the domains...
            Filter sqlDomainFilter = Filter.equal("OWNER_ID", securityDomainGuids[0].getId());
            for (int i = 1; i < securityDomainGuids.length; i++) {
                sqlDomainFilter = Filter.or(sqlDomainFilter, Filter.equal("OWNER_ID", securityDomainGuids[i].getId()));
            }

            GroupDataAccessDTO[] groupDataDTO = null;
            // Only this branch uses the paging context. The provider-first branch above passes it
            // to the provider search.
            if (searchContext != null) {
                groupDataDTO = groupAccessSQL.searchGroupData(Filter.and(sqlDomainFilter, identityGuidFilter, dbFilter), sizeLimit, searchContext); // tack dbFilters on the end if they exist
            } else {
                groupDataDTO = groupAccessSQL.searchGroupData(Filter.and(sqlDomainFilter, identityGuidFilter, dbFilter), 0, null); // tack dbFilters on the end if they exist
            }

            // for each group, check it againts the filter by hitting the identity
            // source
            for (int i = 0; i < groupDataDTO.length && (resultList.size() <= sizeLimit); i++) {
                String sqlDataKey = groupDataDTO[i].getIdentitySourceKey();
                
              // do a search on the is source on that filter...
              GroupAccessDTO[] datas;

              if (identitySource.isSQL()) {
                  datas = getGroupAccess(identitySource).searchGroup(identitySource,  Filter.and(attributeFilter, Filter.equal("ID", sqlDataKey)), 1, null);
              } else {
                  // The provider may return loosely matching DNs. Only an entry whose normalized
                  // DN equals the stored key, ignoring case, is accepted.
                  GroupAccessDTO[] allDatas = getGroupAccess(identitySource).searchGroup(identitySource,  Filter.and(attributeFilter, Filter.equal("DN", sqlDataKey)), 0, null);
                  // We should never get more that one element in allTDatas.
                  // but iterate through to make sure
                  // and check that the normalized dn from the source matches the normalized
                  // guid from the data
                  datas = new GroupAccessDTO[0];
                  for (int j = 0; j < allDatas.length; j++) {
                      if (sqlDataKey.equalsIgnoreCase(DNGUID.normalize(allDatas[j].getGuid().getId()))) {
                          datas  = new GroupAccessDTO[1];
                          datas[0] = allDatas[j];
                      }
                  }
              }
              // pair up the sqlDataDTO[i], datas[0]
              if (1 == datas.length) {
                  /* good to go */
                  resultList.add(convertGroup(groupDataDTO[i], datas[0]));
              } else if (0 == datas.length) {
                  /* no match on the identity source, skip it */
              }
            }        
          }
        return (Group[]) resultList.toArray(new Group[resultList.size()]);    
    }

    /**
     * An id that does not match the session's active search is an error. Having no active search
     * is silently ignored.
     */
    public void endPagedSearch(String searchContextId)
        throws InsufficientPrivilegeException, InvalidArgumentException, InvalidSessionException
    {
        if (null == searchContextId || searchContextId.trim().equals("")) {
            throw new InvalidArgumentException("The search context id is not valid", "INVALID_SEARCH_CONTEXT_ID");
        }
        SearchContext existingSearchContext = getExistingSearchContext();
        if (existingSearchContext == null) {
            //No paged search in progress. Ignore the call.
            return;
        } else if (searchContextId.equals(existingSearchContext.getSearchContextId())) {
            existingSearchContext.cleanup();
            updateSearchContext(null);
        } else {
            //This search context id doesnt exist for this session
            throw new InvalidArgumentException("The specified search context id does not correspond to an active search context in the session.", "NON_EXISTING_SEARCH_CONTEXT_ID");
        }
    }
    
    /**
     * LINK_UNLINK is checked over the group and the principal together. A refusal is audited and
     * throws through logPermissionError.
     */
    private void linkPrincipalAuthCheck(GUID identitySourceGuid, Group parent, Principal child)
            throws com.rsa.common.InsufficientPrivilegeException
    {
        ResourceData dataset[] = new ResourceData[2];
        
        ResourceData group = new ResourceData();
        group.setAdminResource("GROUP");
        group.setIdentitySource(identitySourceGuid);
        group.setSecurityDomain(parent.getSecurityDomain());
        group.setResourceValues(new GroupValues(parent));
        
        ResourceData principal = new ResourceData();
        principal.setAdminResource("PRINCIPAL");
        principal.setIdentitySource(identitySourceGuid);
        principal.setSecurityDomain(child.getSecurityDomain());
        principal.setResourceValues(new PrincipalValues(child));
        
        dataset[0] = group;
        dataset[1] = principal;
        
        if(!authz.checkAccess("LINK_UNLINK", dataset)) {
            logPermissionError(parent, child, AdminActionKey.LINK_GROUP_PRINCIPAL);
        }
    }

    // Here we need to call the actual identitysource to perform the linking
    public void linkPrincipals(GUID identitySourceGuid, GUID groupGuid, GUID[] guids,
            boolean ignoreDups) throws com.rsa.common.InsufficientPrivilegeException,
            com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException,
            com.rsa.common.InvalidArgumentException
    {
        // The parent group is registered if needed. The caller's groupGuid may be a DN, so the
        // resolved SQL GUID is kept separately.
        Group parent = lookupandRegisterGroup(identitySourceGuid, groupGuid);
        
        //Store the GUID as lookup group will replace this by the dnGUID.
        GUID resolvedGroupGuid = parent.getGuid();
      
        //Get the identity source
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
        
        //Can't link anything to a runtimeOnly datasource
        runtimeIdentSrcCheck(identitySource);     

        Principal[] principals = new Principal[guids.length];
        // This single-element array is reused for each per-member call below.
        GUID[] duplicates = new GUID[1];

        for (int j = 0; j < guids.length; j++) {
            // in order to really determine duplication in this case, we have to
            // look at the DB and not
            // the response form the ISAccess provider
            if (!ignoreDups) {
                // A repeated GUID in the request fails the call before anything is written, unless
                // ignoreDups is set. The check is quadratic in the number of GUIDs.
                for (int i = 0; i < j; i++) {
                    if (guids[j].equals(guids[i])) { throw new com.rsa.common.DuplicateDataException(
                            "Given principals contains duplicates.",
                            "GROUP_CANT_LINK_DUPLICATE_PRINCIPAL", new String[] {
                                    resolvedGroupGuid.getTypedGuid(), guids[j].getTypedGuid() }); }
                }
            }            
            
            try {
                //Make sure it belongs to the same identity source
                principals[j] = lookupandRegisterPrincipal(null, guids[j]);
            } catch (DataNotFoundException e) {
                //The principal doesnt belong to the same identity source as the group.
                if(e.getMessageKey().equals("PRINCIPAL_LOOKUP_IDENTITYSOURCES_DISAGREE")) {
                    // The group is read again only to name it in the error.
                    parent = trustedLookup(null, resolvedGroupGuid);
                    throw new com.rsa.common.InvalidArgumentException("Principal not in same identity source as group",
                                       "GROUP_CANT_LINK_PRINCIPAL_WITH_DIFFERENT_IDENTSRC", parent.getName());
                    
                }
                else
                    throw (e); //Anything else is as is.
            
            }
            
            linkPrincipalAuthCheck(identitySourceGuid, parent, principals[j]);
        }
        
        // attempt to do it as a bulk add first, if you get a duplicate
        // exception
        // and you care about it then we fall through to general case
        DNGUID parentDn = null;
        boolean isLDAPBulkLinkAdded = false;
        try {
            // LDAP sources first try one bulk link. If it succeeds, the per-member loop below only
            // audits, flushes and publishes.
            if (!identitySource.isSQL()) {

                parentDn = new DNGUID(parent.getIdentitySourceKey());
                GUID[] childDns = new GUID[principals.length];
                for (int k = 0; k < principals.length; k++) {
                    childDns[k] = new DNGUID(principals[k].getIdentitySourceKey());
                }

                // add the members using the bulk logic
                groupAccessLDAP.linkPrincipals(identitySource, parentDn, childDns);

                isLDAPBulkLinkAdded = true;
            }
        } catch (com.rsa.common.DuplicateDataException e) {
            if (!ignoreDups) {
                // The exception's second parameter is taken as the key of the member that was
                // already present, so it can be reported by principal.
                String dnguidString = (String) e.getParameters()[1];
    
                for (int k = 0; k < principals.length; k++) {
                    if (principals[k].getIdentitySourceKey().equals(dnguidString)) { throw new com.rsa.common.DuplicateDataException(
                            "The principal is already a member of the group",
                            "GROUP_CANT_LINK_DUPLICATE_PRINCIPAL", new String[] {
                                    parent.getGuid().getTypedGuid(),
                                    principals[k].getGuid().getTypedGuid() }); }
                }
                // failed the bulk add, rethrow the original failure
                throw e;
            }
        }

        // for each of the principals
        for (int j = 0; j < guids.length; j++) {
            // try to add it into the group
            try {
                if (identitySource.isSQL()) {
                    // SQL links use the caller's principal GUIDs, while LDAP links use the
                    // principals' stored keys.
                    duplicates[0] = guids[j];
                    groupAccessSQL.linkPrincipals(identitySource, resolvedGroupGuid, duplicates);
                    auditLog(parent, principals[j], AdminActionKey.LINK_GROUP_PRINCIPAL);
                } else {                    
                    if (!isLDAPBulkLinkAdded) {
                        IMSGUID child = new IMSGUID(principals[j].getIdentitySourceKey());
                        duplicates[0] = child;
                        groupAccessLDAP.linkPrincipals(identitySource, parentDn, duplicates);
                    }
                    auditLog(parent, principals[j], AdminActionKey.LINK_GROUP_PRINCIPAL);
                }
                
                
                // We'll flush the membership entries that were affected from
                // this add
                membershipCache.flushEntry(guids[j].getId());
                // The "_rt" key is the runtime entry written by getMemberOfGroupsForPrincipal.
                membershipCache.flushEntry(guids[j].getId() + "_rt"); // also for RT cache
                

                DomainObjectEvent message = new DomainObjectEvent(
                        (byte) 13, "Group", parent.getGuid().getId(),
                        System.currentTimeMillis(), "Principal", principals[j].getGuid().getId());

                try {
                    publisher.broadcast(message);
                } catch (PublicationException e) {
                    //log the fact that we failed to publish the event
                    auditLog.logSystemEvent(SystemActionKey.LINK_GROUP_PRINCIPAL,
                            Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, identitySourceGuid.getId(), resolvedGroupGuid.getId());
                }                

            } catch (DuplicateDataException e) {
                // there was a duplicate
                if (!ignoreDups) {
                    throw new com.rsa.common.DuplicateDataException(
                            "The principal is already a member of the group",
                            "GROUP_CANT_LINK_DUPLICATE_PRINCIPAL", new String[] {
                                    parent.getGuid().getTypedGuid(),
                                    principals[j].getGuid().getTypedGuid() });
                }
            }
        }
    }

    /**
     * Works like linkPrincipals for subgroups. Each child is also registered if needed and checked
     * for cycles and cross-source links before anything is written.
     */
    public void linkGroups(GUID identitySourceGuid, GUID groupGuid, GUID[] guids, boolean ignoreDups)
            throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException,
            com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException
    {
        // if the parent doesn't exist,
        // attempt to register it prior to linkage
        
        // Get the parent group
        Group parent = lookupandRegisterGroup(identitySourceGuid, groupGuid);

        //Store the GUID as lookup group will replace this by the dnGUID.
        GUID resolvedGroupGuid = parent.getGuid();
        
        /*
         * If we get this far, the parent exists and is in the db and the
         * caller
         * can see that group.
         */

        //Get the identity source
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
        
        //Can't link anything to a runtimeOnly datasource
        runtimeIdentSrcCheck(identitySource);
        
        Group[] children = new Group[guids.length];
        
        for (int j = 0; j < guids.length; j++) {
            // in order to really determine duplication in this case, we have to look at the DB and not
            // the response form the ISAccess provider
            if (!ignoreDups) {
                for (int i = 0; i < j; i++) {
                    if (guids[j].equals(guids[i])) { throw new com.rsa.common.DuplicateDataException(
                            "Duplicate items in the given array.",
                            "GROUP_CANT_LINK_DUPLICATE_GROUP", new String[] {
                                    resolvedGroupGuid.getTypedGuid(), guids[j].getTypedGuid() }); }
                }
            }
            
            
            // Passing null lets each child resolve under its own source. linkGroupValidationCheck
            // then enforces the source rules.
            children[j] = lookupandRegisterGroup(null, guids[j]);
            if (null == children[j]) { 
               throw new com.rsa.common.DataNotFoundException("Group member not found", "GROUP_LINK_REQ_MEMBER_GUID");
            }
            
            // check that the linkage would not create a cycle
            linkGroupValidationCheck(parent, children[j]);
            
            // Authorization uses the parent's identity source for both resource entries.
            linkGroupAuthCheck(identitySource.getGuid(), parent, children[j]);
        }
      
        DNGUID parentdnguid = null;
        boolean isLDAPBulkLinkAdded = false;
        //if identitysource is not SQL
   
        try {
            // if the identitysource is not SQL
            if (!identitySource.isSQL()) {
                
                parentdnguid = new DNGUID(parent.getIdentitySourceKey());
                // convert all the members into dndguids too
                GUID[] dnchildugids = new GUID[children.length];
                for (int k = 0; k < children.length; k++) {
                    dnchildugids[k] = new DNGUID(children[k].getIdentitySourceKey());
                }
                
                // add the member using a bulk operation
                groupAccessLDAP.linkGroups(identitySource, parentdnguid, dnchildugids);
                isLDAPBulkLinkAdded = true;
            }
        } catch (com.rsa.common.DuplicateDataException e) {
            if (!ignoreDups) {
                String dnguidString = (String) e.getParameters()[1];
    
                for (int k = 0; k < children.length; k++) {
                    if (children[k].getIdentitySourceKey().equals(dnguidString)) { throw new com.rsa.common.DuplicateDataException(
                            "The group is already a member of the group",
                            "GROUP_CANT_LINK_DUPLICATE_GROUP", new String[] {
                                    parent.getGuid().getTypedGuid(),
                                    children[k].getGuid().getTypedGuid() }); }
                }
                // failed the bulk add, rethrow the original failure
                throw e;
            }
        }

            for (int j = 0; j < guids.length; j++) {
                GUID[] duplicates = new GUID[1];
                try {
                    if (identitySource.isSQL()) {
                        duplicates[0] = children[j].getGuid();            
                        groupAccessSQL.linkGroups(identitySource, resolvedGroupGuid, duplicates);
                        auditLog(parent, children[j], AdminActionKey.LINK_GROUP_GROUP);                              
                    } else {
                        //If we have not done the bulk facility for LDAP from above, then do the individual add
                        if (!isLDAPBulkLinkAdded) {
                            duplicates[0] = new DNGUID(children[j].getIdentitySourceKey());
                            groupAccessLDAP.linkGroups(identitySource, parentdnguid, duplicates);
                        }
                        auditLog(parent, children[j], AdminActionKey.LINK_GROUP_GROUP);    
                    }    
                    
                    DomainObjectEvent message = new DomainObjectEvent(
                            (byte) 13, "Group", parent.getGuid().getId(),
                            System.currentTimeMillis(), "Group", children[j].getGuid().getId());
                    try {
                        publisher.broadcast(message);
                    } catch (PublicationException e) {
                        //log the fact that we failed to publish the event
                        auditLog.logSystemEvent(SystemActionKey.LINK_GROUP_GROUP,
                                Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, identitySourceGuid.getId(), resolvedGroupGuid.getId());
                    }

                } catch (com.rsa.common.DuplicateDataException e) {
                    // there was a duplicate
                    if (!ignoreDups) {
                        throw new com.rsa.common.DuplicateDataException(
                                "The group is already a member of the group",
                                "GROUP_CANT_LINK_DUPLICATE_GROUP", new String[] {
                                        parent.getGuid().getTypedGuid(),
                                        children[j].getGuid().getTypedGuid() });
                    }
                }            
            }
        // Nesting changes can affect any principal's effective groups, so all membership entries
        // are flushed.
        membershipCache.flushAll();
        
    }

    // Here we should call the actual LDAP to perform the unlinking
    public void unlinkPrincipals(GUID identitySourceGuid, GUID groupGuid, GUID[] guids,
            boolean ignoreMissing)
            throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException,
            com.rsa.common.InvalidArgumentException
    {
        // if the parent doesn't exist,
        // attempt to register it prior to linkage
        Group parent = lookupandRegisterGroup(identitySourceGuid, groupGuid);
        
        //Store the GUID as lookup group will replace this by the dnGUID.
        GUID resolvedGroupGuid = parent.getGuid();

        /*
         * If we get this far, the parent exists and is in the db and the
         * caller can see that group.
         */

        // get the identity source
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
        
        //Can't unlink anything from a runtimeOnly datasource
        runtimeIdentSrcCheck(identitySource);
        
        // Gather up all the principals we will later unlink from the
        // group.
        Principal[] principals = new Principal[guids.length];
        for (int i = 0; i < guids.length; i++) {
            principals[i] = lookupandRegisterPrincipal(identitySourceGuid, guids[i]);
            linkPrincipalAuthCheck(identitySourceGuid, parent, principals[i]);
        }

        GUID[] duplicates = new GUID[1]; // build a single element one
        DNGUID parentdnguid = null;
        boolean isLDAPBulkLinkDeleted = false;
        //if identitysource is not SQL
        try {
            // if its not SQL (i.e. LDAP, AD)
            if (!identitySource.isSQL()) {

                parentdnguid = new DNGUID(parent.getIdentitySourceKey());
                // convert all the principals into dndguids too
                GUID[] dnchildugids = new GUID[principals.length];
                for (int k = 0; k < principals.length; k++) {
                    dnchildugids[k] = new DNGUID(principals[k].getIdentitySourceKey());
                }
                
                // remove the group member using a bulk operation
                groupAccessLDAP.unlinkPrincipals(identitySource, parentdnguid, dnchildugids);
                
                isLDAPBulkLinkDeleted = true;
                
            }
        } catch (com.rsa.common.DataNotFoundException e) {
            // With ignoreMissing set, a missing membership in the bulk remove is ignored and the
            // per-member loop still audits every principal as unlinked.
            if (!ignoreMissing) {
                String dnguidString = (String) e.getParameters()[1];
    
                for (int k = 0; k < principals.length; k++) {
                    if (principals[k].getIdentitySourceKey().equals(dnguidString)) { throw new com.rsa.common.DataNotFoundException(
                            "The principal is not a member of the group",
                            "GROUP_CANT_UNLINK_PRINCIPAL", new String[] {
                                    parent.getGuid().getTypedGuid(),
                                    principals[k].getGuid().getTypedGuid() }); }
                }
                // failed the bulk remove, rethrow the original failure
                throw e;
            }
        }

        for (int j = 0; j < principals.length; j++) {
            try {
                if (identitySource.isSQL()) {
                    duplicates[0] = guids[j];
                    groupAccessSQL.unlinkPrincipals(identitySource, resolvedGroupGuid, duplicates);
                    auditLog(parent, principals[j], AdminActionKey.UNLINK_GROUP_PRINCIPAL);
                } else {
                    //If we have not done the bulk facility for LDAP from above, then do the individual remove
                    if (!isLDAPBulkLinkDeleted) {
                        duplicates[0] = new DNGUID(principals[j].getIdentitySourceKey());
                        groupAccessLDAP.unlinkPrincipals(identitySource, parentdnguid, duplicates);
                    }
                    auditLog(parent, principals[j], AdminActionKey.UNLINK_GROUP_PRINCIPAL);
                    
                }
    
                // We'll flush the membership entries that were affected from
                // this removal
                membershipCache.flushEntry(guids[j].getId());
                membershipCache.flushEntry(guids[j].getId() + "_rt"); // also for RT cache
                
                DomainObjectEvent message = new DomainObjectEvent(
                        (byte) 14, "Group", parent.getGuid().getId(),
                        System.currentTimeMillis(), "Principal", principals[j].getGuid().getId());
    
                try {
                    publisher.broadcast(message);
                } catch (PublicationException e) {
                    //log the fact that we failed to publish the event
                    auditLog.logSystemEvent(SystemActionKey.UNLINK_GROUP_PRINCIPAL,
                            Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, identitySourceGuid.getId(), resolvedGroupGuid.getId());
                }
            } catch (DataNotFoundException e) {
                if (!ignoreMissing) {
                    throw new com.rsa.common.DataNotFoundException(
                            "The principal is not a member of the group",
                            "GROUP_CANT_UNLINK_PRINCIPAL", new String [] {
                                    parent.getGuid().getTypedGuid(),
                                    principals[j].getGuid().getTypedGuid() });
                }                
            }
        }
    }

    /**
     * Works like unlinkPrincipals for subgroups. The children are registered if needed under the
     * given source.
     */
    public void unlinkGroups(GUID identitySourceGuid, GUID groupGuid, GUID[] guids,
            boolean ignoreMissing)
            throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException,
            com.rsa.common.InvalidArgumentException
    {
        // if the parent doesn't exist,
        // attempt to register it prior to linkage
        Group parent = lookupandRegisterGroup(identitySourceGuid, groupGuid);
        
        //Store the GUID as lookup group will replace this by the dnGUID.
        GUID resolvedGroupGuid = parent.getGuid();

        /*
         * If we get this far, the parent exists and is in the db and the
         * caller can see that group.
         */

        // get the identity source
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
        
        //Can't unlink anything from a runtimeOnly datasource
        runtimeIdentSrcCheck(identitySource);
        
        // Gather up all the groups we will later unlink from the
        // group.
        Group[] children = new Group[guids.length];
        for (int i = 0; i < guids.length; i++) {
            children[i] = lookupandRegisterGroup(identitySourceGuid, guids[i]);
            linkGroupAuthCheck(identitySource.getGuid(), parent, children[i]);
        }

        // See if we can do a bulk remove on anything not backed by SQL
        DNGUID parentdnguid = null;
        boolean isLDAPBulkLinkDeleted = false;
        try {
            // if its not SQL (i.e. LDAP, AD)
            if (!identitySource.isSQL()) {
    
                parentdnguid = new DNGUID(parent.getIdentitySourceKey());
                // convert all the groups into dndguids too
                GUID[] dnchildugids = new GUID[children.length];
                for (int k = 0; k < children.length; k++) {
                    dnchildugids[k] = new DNGUID(children[k].getIdentitySourceKey());
                }
                
                // remove the group member using a bulk operation
                groupAccessLDAP.unlinkGroups(identitySource, parentdnguid, dnchildugids);
                
                isLDAPBulkLinkDeleted = true;
                
            }
        } catch (com.rsa.common.DataNotFoundException e) {
            if (!ignoreMissing) {
                // Failed the bulk remove.
                // get the DN of the group that's now missing
                String dngString = (String)(e.getParameters()[1]);
                for (int k = 0; k < children.length; k++) {
                    if (children[k].getIdentitySourceKey().equals(dngString)) {
                        throw new com.rsa.common.DataNotFoundException(
                                "The group is not a member of the group",
                                "GROUP_CANT_UNLINK_GROUP", new String[] {
                                        parent.getGuid().getTypedGuid(),
                                        children[k].getGuid().getTypedGuid() }); }
                }
                throw e;
            }
        }
    
        GUID[] duplicates = new GUID[1]; // build a single element one

        for (int j = 0; j < children.length; j++) {
            try {
                if (identitySource.isSQL()) {
                    duplicates[0] = children[j].getGuid();
                    groupAccessSQL.unlinkGroups(identitySource, resolvedGroupGuid, duplicates);
                    auditLog(parent, children[j], AdminActionKey.UNLINK_GROUP_GROUP);                    
                } else {
                    if (!isLDAPBulkLinkDeleted) {
                        duplicates[0] = new DNGUID(children[j].getIdentitySourceKey());
                        groupAccessLDAP.unlinkGroups(identitySource, parentdnguid, duplicates);
                    }
                    auditLog(parent, children[j], AdminActionKey.UNLINK_GROUP_GROUP);
                }
                
                // Flushed after every member, because unlinking a subgroup can change the
                // effective groups of any principal.
                membershipCache.flushAll();// the membership chain has been impacted system wide
                        
                DomainObjectEvent message = new DomainObjectEvent(
                        (byte) 14, "Group", parent.getGuid().getId(),
                        System.currentTimeMillis(), "Group", children[j].getGuid().getId());
                try {
                    publisher.broadcast(message);
                } catch (PublicationException e) {
                    //log the fact that we failed to publish the event
                    auditLog.logSystemEvent(SystemActionKey.UNLINK_GROUP_GROUP,
                            Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, identitySourceGuid.getId(), resolvedGroupGuid.getId());
                }
                
            } catch (com.rsa.common.DataNotFoundException ex) {
                if (!ignoreMissing) {
                    throw new com.rsa.common.DataNotFoundException(
                            "The group is not a member of the group", "GROUP_CANT_UNLINK_GROUP", new String[] {
                                    parent.getGuid().getTypedGuid(),
                                    children[j].getGuid().getTypedGuid() });
                }                
            }
        }
    }

    // security check for link groups against group & group
    private void linkGroupAuthCheck(GUID identitySourceGuid, Group parent, Group child)
        throws InsufficientPrivilegeException
    {
        ResourceData dataset[] = new ResourceData[2];
        
        ResourceData parentGroup = new ResourceData();
        parentGroup.setAdminResource("GROUP");
        parentGroup.setIdentitySource(identitySourceGuid);
        parentGroup.setSecurityDomain(parent.getSecurityDomain());
        parentGroup.setResourceValues(new GroupValues(parent));
        
        ResourceData childGroup = new ResourceData();
        childGroup.setAdminResource("GROUP");
        childGroup.setIdentitySource(identitySourceGuid);
        childGroup.setSecurityDomain(child.getSecurityDomain());
        childGroup.setResourceValues(new GroupValues(child));
        
        dataset[0] = parentGroup;
        dataset[1] = childGroup;
        
        if(!authz.checkAccess("LINK_UNLINK", dataset)) {
            logPermissionError(parent, child, AdminActionKey.LINK_GROUP_GROUP);         
        }
    }

    /**
     * Walks every descendant of the child. If the parent is among them, or is the child itself,
     * the link would create a cycle.
     */
    private void linkGroupValidationCheck(Group parent, Group child)
        throws com.rsa.common.InvalidArgumentException, com.rsa.common.UnexpectedDataStoreException,
               com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException
    {
        /* Now try to simulate the linking and check for a cyclic situation */
        Set allGroups = getAllSubGroupGuids(child);
        allGroups.add(child.getGuid());
        if (allGroups.contains(parent.getGuid())) { throw new InvalidArgumentException(
                "Cannot link group to itself", "GROUP_CANT_LINK_TOSELF"); }
        
        IdentitySource parentIdentitySource = isAdmin.trustedLookup(parent.getIdentitySourceGuid());
        IdentitySource childIdentitySource = isAdmin.trustedLookup(child.getIdentitySourceGuid());
        /*
         * Cross identity source linkage is not allowed
         * Exception - both identity sources are Active Directory
         */
        if (!(parentIdentitySource.isAD() && childIdentitySource.isAD()) && 
            !(parent.getIdentitySourceGuid().equals(child.getIdentitySourceGuid()))) {
          throw new InvalidArgumentException("Group member not in same identity source as parent", 
                                             "GROUP_CANT_LINK_GROUP_WITH_DIFFERENT_IDENTSRC", parent.getName());
        }
    }
    
    private void runtimeIdentSrcCheck(IdentitySource source) throws InvalidArgumentException
    {
        if (source.isRuntimeOnly()) {
            throw new InvalidArgumentException(
                    "The specified identity source is runtime only : " + source.getGuid().getId(),
                    "IDENTITY_SOURCE_IS_RTONLY");
        }
    }

    /**
     * Argument order selects the overload. This one accepts a null dataDTO and copies the AD group
     * type. The other requires dataDTO and copies the member filter instead.
     */
    private Group convertGroup(GroupDataAccessDTO dataDTO, GroupAccessDTO group)
    {
        Group tempGroup = new Group();

        // data first
        if (null != dataDTO) {
            tempGroup.setGuid(dataDTO.getGuid());
            tempGroup.setRowVersion(dataDTO.getRowVersion());
            // even if null, still set to external view
            tempGroup.setSecurityDomain(dataDTO.getSecurityDomain());
            tempGroup.setIdentitySourceGuid(dataDTO.getIdentitySourceGuid());
            tempGroup.setIdentitySourceKey(dataDTO.getIdentitySourceKey());
            tempGroup.setDescription(dataDTO.getDescription());
            tempGroup.setType(dataDTO.getType());
            tempGroup.setLastModifiedBy(dataDTO.getLastModifiedBy());
            tempGroup.setLastModifiedOn(dataDTO.getLastModifiedOn());
        }

        // then access
        if (null == group) { return tempGroup; }
        tempGroup.setName(group.getName());
        tempGroup.setADGroupType(group.getADGroupType());
        tempGroup.setAttributes(group.getAttributes());
        return tempGroup;
    }

    // always assume access layer overrides data layer
    private Group convertGroup(GroupAccessDTO group, GroupDataAccessDTO dataDTO)
    {
        Group tempGroup = new Group();

        // data first (everything from the database plus mapping)
        tempGroup.setGuid(dataDTO.getGuid());
        tempGroup.setRowVersion(dataDTO.getRowVersion());
        tempGroup.setSecurityDomain(dataDTO.getSecurityDomain());

        tempGroup.setLastModifiedOn(dataDTO.getLastModifiedOn());
        tempGroup.setLastModifiedBy(dataDTO.getLastModifiedBy());

        tempGroup.setIdentitySourceGuid(dataDTO.getIdentitySourceGuid());
        tempGroup.setIdentitySourceKey(dataDTO.getIdentitySourceKey());

        // Even if Null still set to external view.
        tempGroup.setType(dataDTO.getType());
        // Add the description.
        tempGroup.setDescription(dataDTO.getDescription());
        // then access if not null
        if (null == group) { return tempGroup; }

        tempGroup.setName(group.getName());
        tempGroup.setMemberFilter(group.getMemberFilter());
        tempGroup.setAttributes(group.getAttributes());

        return tempGroup;
    }

    /**
     * Renames the caller's attributes in place to their mapped names. An attribute with no mapping
     * fails with GROUP_INVALID_ATTRIBUTE.
     */
    private void mapAttributes(IdentitySource identitySource, Group group)
            throws com.rsa.common.InvalidArgumentException
    {

        if (null != group.getAttributes()) {
            Attribute[] mappedAttributes = group.getAttributes();

            for (int i = 0; i < mappedAttributes.length; i++) {
                String mappedAttributeName = (String) identitySource.getGroupMappings().get(
                        mappedAttributes[i].getName());

                if (null != mappedAttributeName) {
                    mappedAttributes[i].setName(mappedAttributeName);
                } else {
                    throw new InvalidArgumentException("Attribute undefined!", "GROUP_INVALID_ATTRIBUTE");
                }
            }
        }
    }

    private void unMapAttributes(IdentitySource identitySource, GroupAccessDTO group)
    {

        if (null != group.getAttributes()) {
            Attribute[] unMappedAttributes = (Attribute[]) group.getAttributes();

            for (int i = 0; i < unMappedAttributes.length; i++) {
                String unMappedAttributeName = (String) identitySource.getGroupReverseMappings()
                        .get(unMappedAttributes[i].getName());
                unMappedAttributes[i].setName(unMappedAttributeName);
            }
        }
    }

    protected void logPermissionError(Group childGroup, Group parentGroup, AdminActionKey messageKey)
            throws InsufficientPrivilegeException
    {
        auditLog.logAdminEvent(messageKey,
                Result.FAIL,
                ReasonKey.INSUFFICIENT_PRIVILEGE,
                childGroup.getDomainObjectDetails(),
                parentGroup.getDomainObjectDetails());
        throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
    }

    protected void logPermissionError(Group group, Principal principal, AdminActionKey messageKey)
            throws InsufficientPrivilegeException
    {
        auditLog.logAdminEvent(messageKey,
                Result.FAIL,
                ReasonKey.INSUFFICIENT_PRIVILEGE,
                group.getDomainObjectDetails(),
                principal.getDomainObjectDetails());
        throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
    }
    
    protected void logPermissionError(AdminActionKey messageKey, SecurityDomain domain)
        throws InsufficientPrivilegeException
    {
        auditLog.logAdminEvent(messageKey,
                Result.FAIL,
                ReasonKey.INSUFFICIENT_PRIVILEGE,
                domain.getDomainObjectDetails(),
                null);
        throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");        
    }


    /**
     * These helpers turn a failed audit write into AuditLogFailureException, after the audited
     * change has already been made.
     */
    private void auditLog(Group group, AdminActionKey action) throws com.rsa.common.AuditLogFailureException {
        if (!auditLog.logAdminEvent(action, group.getDomainObjectDetails())) {
            throw new com.rsa.common.AuditLogFailureException();
        }
    }
    
    private void auditLog(Group parentGroup, Group childGroup, AdminActionKey action)
        throws com.rsa.common.AuditLogFailureException {
        if (!auditLog.logAdminEvent(action,
                parentGroup.getDomainObjectDetails(),
                childGroup.getDomainObjectDetails())) {
            throw new com.rsa.common.AuditLogFailureException();
        }
    }


    private void auditLog(Group group, Principal principal, AdminActionKey action)
        throws com.rsa.common.AuditLogFailureException {
        if (!auditLog.logAdminEvent(action,
                group.getDomainObjectDetails(),
                principal.getDomainObjectDetails())) {
            throw new com.rsa.common.AuditLogFailureException();
        }
    }
    
    /**
     * The full result is cached under the principal id, and the runtime result under the id plus
     * "_rt". Link and unlink flush both keys.
     */
    public GUID[] getMemberOfGroupsForPrincipal(GUID identitySourceGuid, GUID principalGuid, boolean isRTCache)
            throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException
    {

        // if the object isn't in the cache, then query the external source and
        // add the object to the cache
        String membershipCacheKey = principalGuid.getId();
        String membershipRTCacheKey = principalGuid.getId() + "_rt";
        GUID[] memberOfGroups = null;

        try {
            // read from the full or the RT membership cache
            if (!isRTCache) {
                memberOfGroups = (GUID[]) membershipCache.get(membershipCacheKey);
            } else {
                memberOfGroups = (GUID[]) membershipCache.get(membershipRTCacheKey); 
            }
        } catch (IMSCacheEntryNeedsRefreshException e) {
            boolean updateFailed = true;
            try {
                // grabs the data if not in the cache
                IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);

                //Check that this principal exists
                Principal principal = principalAdmin.lookup(identitySourceGuid, principalGuid);
                
                if (identitySource.isSQL()) {

                    // Find the groups for SQL.
                    memberOfGroups = groupAccessSQL.getMemberOfGroups(identitySource, principalGuid);

                } else {
                    //Get the right identity source to use for this user information whether its internal/ext
                    GUID realIdentitySourceGuid = identitySourceGuid;
                    //determine wether to resolve to the RT identitysource via IS for this user and id source
                    if (!isRTCache || identitySource.isRuntimeOnly() 
                            || (null == identitySource.getRuntimeSource())) {                        
                        // convert full to RT ids same guid or rt source does not exist
                        // if the source is a RT identity source directly, skip
                    } else {                        
                        //we will use the guid of the RT identity source
                        identitySource = isAdmin.trustedLookup(identitySource.getRuntimeSource());
                        realIdentitySourceGuid = identitySource.getGuid();
                    }

                    //Find related groups for other identity sources....
                    ArrayList collection = new ArrayList();
                    GUID[] guids = groupAccessLDAP.getMemberOfGroups(identitySource, new DNGUID(principal.getIdentitySourceKey()));
                    for (int i = 0; i < guids.length; i++) {
                        try {

                            // map back to internal guids for key lookup
                            // assume IMS runtime identity source
                            IMSGUID translatedGuid = null;
                            if (!isRTCache) {                                
                                // convert from full to RT guid
                                translatedGuid = (IMSGUID) getIMSGUID(realIdentitySourceGuid, guids[i]);
                            } else {                                
                                // just accept the group as is and try to lookup on failure
                                translatedGuid = (IMSGUID) getIMSGUID(null, guids[i]);
                            }

                            // Unregistered groups are kept as their DNs only in full mode, after
                            // the provider confirms they exist. Runtime mode drops them.
                            if (translatedGuid != null) {
                                collection.add(translatedGuid);
                            } else if (!isRTCache) {
                                // group not backed into the DB as yet
                                // lookup in provider and add to the group
                                loadAccessDTO(realIdentitySourceGuid, guids[i]);
                                collection.add(guids[i]);
                            }

                        } catch (DataNotFoundException ex) {
                            // If we can't map the returned IMS Guid back to the db
                            // data GUID, we
                            // just won't return that member in the list.
                            // it may have been orphaned
                           auditLog.logSystemEvent(SystemActionKey.READ_GROUP,
                                Result.WARN, ReasonKey.NOT_FOUND,
                                ex, identitySource.getName(), guids[i].getId());
                        }
                    }

                    memberOfGroups = (GUID[]) collection.toArray(new GUID[collection.size()]);
                }

                if (!isRTCache) {
                    membershipCache.put(membershipCacheKey, memberOfGroups);
                } else {
                    membershipCache.put(membershipRTCacheKey, memberOfGroups);
                }

                updateFailed = false;
            } finally {
                // If anything throws before the put, the pending entry for whichever key was
                // requested is cancelled.
                if (updateFailed) {
                    if (!isRTCache) {
                        membershipCache.cancelUpdate(membershipCacheKey);
                    } else {
                        membershipCache.cancelUpdate(membershipRTCacheKey);
                    }
                }
            }
        }
        return memberOfGroups;
    }

    /**
     * Breadth-first walk up the parent chain, collecting every ancestor GUID. The set is cached in
     * the membership cache under the group's own id.
     */
    private Set/* <DBGuid> */ getAllSuperGroups(GUID suppliedGuid, GUID passedInGroup)
            throws DataNotFoundException, InsufficientPrivilegeException
    {
        GUID groupGuid = passedInGroup;
        LinkedList queue = new LinkedList();
        GUID thisGuid = groupGuid;
        Set memberCache = null;
        Set diagnosticAccumulator = new HashSet();

        boolean updateFailed = true;
        // for groupGuid:
        String membershipCacheKey = groupGuid.getId();

        try {
            // get it from the cache if we can
            diagnosticAccumulator = (Set) membershipCache.get(membershipCacheKey);
        } catch (IMSCacheEntryNeedsRefreshException e) {
            try {
                do {
    
                    // IF the group ISN'T already equal to groupGuid,
                    // means that WE KNOW IN ADVANCE
                    // that really should get its supergroups FOR ITSELF
                    if (!thisGuid.equals(groupGuid)) {
                        try {
                            // try to get the membership data out of
                            // the cache
                            Set memberOfCache = (Set) membershipCache.get(thisGuid.getId());
                            memberCache = memberOfCache;
                            // if we see what we expect to, then all well...
                            diagnosticAccumulator.addAll(memberOfCache);
    
                        } catch (IMSCacheEntryNeedsRefreshException ex) {
                            // A miss on an intermediate group cancels that key's pending update,
                            // because this walk only fills the starting group's entry.
                            membershipCache.cancelUpdate(thisGuid.getId());
                            // protect the cache
                            memberCache = null;
                        }
                    }
                    // if not found, get the parents of the guid
                    if (null == memberCache) {
                        // for each parent, do the same thing if does not exist
                        try {
                            // if it can't be found, just skip it.
                            GUID[] groups = getMemberOfGroupsForGroup(suppliedGuid, thisGuid, true);
                            List supergroups = Arrays.asList(groups);
    
                            Iterator iter = supergroups.iterator();
                            while (iter.hasNext()) {
                                GUID guid = (GUID) iter.next();
                                // do we have a loop back/
                                // check that the member of isn't the same as
                                // the orignal group we are
                                // checking....
                                if (!guid.equals(groupGuid)) {
                                    // skip guids already seen or
                                    // already in the queue...
                                    if (!diagnosticAccumulator.contains(guid) && !queue.contains(guid)) {
                                        queue.addLast(guid);
                                    }
                                }
                            }
                        } catch (DataNotFoundException dnfe) {
                            // if it isn't found, then it shouldn't return
                            // anything
                        }
                    } else {
                        // this is NOT the first case through the loop AND
                        memberCache = null;
                    }
    
                    if (!queue.isEmpty()) {
                        // move to the top of the queue
                        thisGuid = (GUID) queue.remove();
                        diagnosticAccumulator.add(thisGuid);
                    } else {
                        // even if the cache was null, we'll still store the
                        // empty set of
                        // group parents.
                        membershipCache.put(membershipCacheKey, diagnosticAccumulator);
                        updateFailed = false;
                        break;
                    }
                } while (true); // work queue not empty
            } finally {
                if (updateFailed) {
                    membershipCache.cancelUpdate(membershipCacheKey);
                }
            }
        }

        //We have the fully formed set of dbguid's in diagnosticAccumulator
        return diagnosticAccumulator;
    }

    /**
     * Starts from the principal's direct groups in runtime mode and adds all of their ancestors.
     */
    public Set<GUID> getAllGroupsPrincipalBelongsTo(GUID identitySourceGuid,
            GUID principalGuid)
            throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException
    {
        // this method is essentially "Getgroups with options".
        GUID[] groups = getMemberOfGroupsForPrincipal(identitySourceGuid, principalGuid, true);
        HashSet completeAcc = new HashSet();

        // For each group a principal is part of, we have to recurse through it
        // to find all
        // groups included in this group, if we find we've already been here,
        // skip it.
        for (int i = 0; i < groups.length; i++) {
            GUID groupGuid = groups[i];
            if (!completeAcc.contains(groupGuid)) {
                completeAcc.add(groupGuid);

                // gather up the super groups of this group
                Set parents = getAllSuperGroups(null, groupGuid);
                completeAcc.addAll(parents);
            }
        }
        return completeAcc;
    }

    // Use the passed in identity source guid to decide wether to resolve to a RT/full identity source guid
    public GUID[] getMemberOfGroupsForGroup(GUID identitySourceGuid, GUID dbGuid, boolean isRTcall)
            throws InsufficientPrivilegeException, DataNotFoundException
    {
        // READ authorization on the group applies through lookup.
        Group group = lookup(identitySourceGuid, dbGuid);
        
        IdentitySource identitySource = isAdmin.trustedLookup(group.getIdentitySourceGuid());

        GUID[] guids = null;
        if (identitySource.isSQL()) {
            guids = groupAccessSQL.getDirectParentGroups(identitySource, dbGuid);
        } else {
            //Get the right identity source to use for this group information whether its internal/ext
            GUID realIdentitySourceGuid = identitySourceGuid;
            //determine wether to resolve to the RT identitysource via IS for this user and id source
            if (!isRTcall || identitySource.isRuntimeOnly() 
                    || (null == identitySource.getRuntimeSource())) {
                // convert full to RT guids same guid or rt source does not exist
                // if the source is a RT identity source directly, skip
            } else {
              //we will use the guid of the RT identity source
              identitySource = isAdmin.trustedLookup(identitySource.getRuntimeSource());
              realIdentitySourceGuid = identitySource.getGuid();
            }

            ArrayList collection = new ArrayList();
            guids = groupAccessLDAP.getMemberOfGroups(identitySource, new DNGUID(group.getIdentitySourceKey()));
            for (int i = 0; i < guids.length; i++) {                                           
                // map back to internal guids for key lookup
                // assume IMS runtime identity source
                IMSGUID translatedGuid = null;
                try {
                    if (!isRTcall) {                        
                        // convert from full to RT guid
                        translatedGuid = (IMSGUID) getIMSGUID(realIdentitySourceGuid, guids[i]);
                    } else {                        
                        // just accept the group as is and try to lookup on failure
                        translatedGuid = (IMSGUID) getIMSGUID(null, guids[i]);
                    }
                } catch (DataNotFoundException ex) {
                    // If we can't map the returned IMS Guid back to the db data GUID, we
                    // just won't return that parent..
                }
                if (translatedGuid != null) {
                  collection.add(translatedGuid);
                }
            }

            guids = (GUID[]) collection.toArray(new GUID[0]);
        }
        return guids;
    }

    private void authzCheck(Group group, String action, AdminActionKey errAction) throws
        com.rsa.common.InsufficientPrivilegeException
    {
        ResourceData resource = new ResourceData();
        resource.setAdminResource("GROUP");
        resource.setSecurityDomain(group.getSecurityDomain());
        resource.setIdentitySource(group.getIdentitySourceGuid());
        resource.setResourceValues(new GroupValues(group));
        if (!authz.checkAccess(action, resource)) {
            String[] ids = null;
            // The GUID is added to the audit only for unregistered groups, whose details carry no
            // stored data.
            if (group != null && group.getLastModifiedOn() == null && group.getGuid() != null)
                ids = new String[] { group.getGuid().getId() };
            auditLog.logAdminEvent(
                    errAction,
                    Result.FAIL,
                    ReasonKey.INSUFFICIENT_PRIVILEGE,
                    group.getDomainObjectDetails(),
                    null,
                    ids);
            throw new com.rsa.common.InsufficientPrivilegeException("Unauthorized Group action attempted.");
        }
    }

    private void authzCheck(Group group, String action, AdminActionKey errAction,
            ArrayList/*<Guid>*/ attributeGuids) throws com.rsa.common.InsufficientPrivilegeException
    {
        ResourceData resource = new ResourceData();
        resource.setAdminResource("GROUP");
        resource.setSecurityDomain(group.getSecurityDomain());
        resource.setIdentitySource(group.getIdentitySourceGuid());
        resource.setResourceValues(new GroupValues(group));
        if (!authz.checkAccess(action, resource, (GUID[])attributeGuids.toArray(new GUID[0]))) {
            auditLog.logAdminEvent(
                    errAction,
                    Result.FAIL,
                    ReasonKey.INSUFFICIENT_PRIVILEGE,
                    group.getDomainObjectDetails(), null);
            throw new com.rsa.common.InsufficientPrivilegeException("Unauthorized Group action attempted.");
        }
    }

    //topleveldomain guid and a specific guid or null (meaning all identity sources belonging to the domain)
    public void dereferenceTopLevelDomain(GUID securityDomainGuid, GUID identitySourceGuid, boolean forceOperation)
    throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.UnexpectedDataStoreException, 
      com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException,
      com.rsa.common.ObjectInUseException, com.rsa.common.DataNotFoundException
    {
      SecurityDomain securityDomain = sdAdmin.trustedLookup(securityDomainGuid);
      if (securityDomain.isTopLevel()) {
        
        
        if (!authz.checkAccess("DELETE", "DOMAIN")) {
          //log it and fail
          logPermissionError(AdminActionKey.DEREFERENCE_REALM, securityDomain);
        }

        //runtime only sources have nothing to remove
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
        if (!identitySource.isRuntimeOnly()) {
            //for each of our topleveldomain and it's subdomains
            if (identitySource.isInternal() || forceOperation) {
                deleteDomainGroups(securityDomainGuid, identitySourceGuid);
            } else {
                unregisterDomainGroups(securityDomainGuid, identitySourceGuid);
            }
        }
      } else {
          Object [] params = {securityDomain.getKey().getTypedGuid(), securityDomain.getName()};
        throw new com.rsa.common.InvalidArgumentException("Invalid action for a subdomain",
                                                          "TOPLEVEL_SECURITY_DOMAIN_REQ", params);
      }
      
    }

    private void deleteDomainGroups(GUID securityDomainGuid, GUID identitySourceGuid)
        throws com.rsa.common.ObjectInUseException, com.rsa.common.DataNotFoundException
    {
        //Get all the domain's relations
        Collection relations = sdAdmin.trustedGetRelations(securityDomainGuid);
        for (Iterator iter = relations.iterator(); iter.hasNext(); ) {
            GUID domainGuid = (GUID)iter.next();
            

          GroupDataAccessDTO accessDTOArray[] = null;

          Filter filter;
          if (null == identitySourceGuid) {
              // all identitySources
              filter = Filter.equal("OWNER_ID", domainGuid.getId());
          } else {
              //all identitySOurces with the specific domain guid
              filter = Filter.and(Filter.equal("OWNER_ID", domainGuid.getId()),
                                  Filter.equal("IDENTITY_SRC_ID", identitySourceGuid.getId()));
          }
          
          // The search is repeated after each pass until it returns no rows, because deletions
          // change what a search returns.
          do {

            // fetch the groups of this domain BEFORE we start
            // deleting them
            accessDTOArray = groupAccessSQL.searchGroupData(filter, 0, null);

            for (int i = 0; i < accessDTOArray.length; i++) {

              try {
                // Deletion goes through trustedDelete, so it needs no caller privileges.
                trustedDelete(accessDTOArray[i].getIdentitySourceGuid(), accessDTOArray[i].getGuid());
              } catch (UnexpectedDataStoreException ex) {
                 // the entry could not be removed from the identity source; drop our record of it
                  auditLog.logSystemEvent(SystemActionKey.DELETE_GROUP,
                          Result.WARN, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ex);
                  
                  // If the directory entry cannot be removed, the registration is still dropped so
                  // the domain can be cleared.
                  trustedUnregister(accessDTOArray[i].getGuid());
              } catch (com.rsa.common.InvalidArgumentException e) {
                  //possible relation corruption, attempt to delete a domains group using a RT identitySource
                  throw new SystemException("Possible relation corruption, attempt to delete a domains group using a RT identitySource", e);
              }
            }
            
          } while (accessDTOArray.length > 0);
          // keep repeating the search until we DON'T get a new list of items

        }
        
        /* clear the cache... */
        membershipCache.flushAll();
        
    }

    
    private void unregisterDomainGroups(GUID securityDomainGuid, GUID identitySourceGuid)
        throws com.rsa.common.UnexpectedDataStoreException, 
               com.rsa.common.DataNotFoundException,
               com.rsa.common.ObjectInUseException
    {
        //Get all the domain's relations
        Collection relations = sdAdmin.trustedGetRelations(securityDomainGuid);
        for (Iterator iter = relations.iterator(); iter.hasNext(); ) {
            GUID domainGuid = (GUID)iter.next();
            

          GroupDataAccessDTO accessDTOArray[] = null;

          Filter filter = Filter.and(Filter.equal("OWNER_ID", domainGuid.getId()),
                                     Filter.equal("IDENTITY_SRC_ID", identitySourceGuid.getId()));


          do {

            // fetch the groups of this domain BEFORE we start
            // unregistering them
            accessDTOArray = groupAccessSQL.searchGroupData(filter, 0, null);

            for (int i = 0; i < accessDTOArray.length; i++) {
              trustedUnregister(accessDTOArray[i].getGuid());
            }
          } while (accessDTOArray.length > 0);

        }
        
        /* clear the cache... */
        membershipCache.flushAll();
        
    }
    

    // Remove the registration data of a group; the group stays in the identity source
    public void trustedUnregister(GUID groupGuid)
            throws com.rsa.common.UnexpectedDataStoreException, com.rsa.common.DataNotFoundException,
            com.rsa.common.ObjectInUseException
    {

        GroupDataAccessDTO dataDTO;
        Group tempGroup;

        /*
         * First read the stored data of the group for the audit log.
         */
        try {
            dataDTO = groupAccessSQL.lookupGroupData(groupGuid);
        } catch (com.rsa.common.UnexpectedDataStoreException ex) {
            auditLog.logSystemEvent(SystemActionKey.UNREGISTER_GROUP,
                Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, ex, groupGuid.getId());
            throw ex;
        }

        tempGroup = convertGroup(dataDTO, null);

        cacheManager.flushEntry(groupGuid.getId());

        membershipCache.flushAll();

        groupAccessSQL.deleteGroupData(groupGuid);

        // post a JMS message for this action
        DomainObjectEvent message = new DomainObjectEvent((byte) 11, "Group", groupGuid
                .getId(), System.currentTimeMillis());

        // We will declare the operation complete if publication fails but there
        // is an alert
        try {
            publisher.broadcast(message);
        } catch (PublicationException e) {
            //log the fact that we failed to publish the event
            auditLog.logSystemEvent(SystemActionKey.UNREGISTER_GROUP,
                    Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, groupGuid.getId());
        }
        
        auditLog(tempGroup, AdminActionKey.UNREGISTER_GROUP);
    }

    
    public Principal[] searchMemberPrincipals(GUID securityDomainGuid, boolean domainTree, GUID identitySourceGuid, GUID groupGuid,
            Filter attributeFilter, Filter dbFilter, int sizeLimit, String[] searchByNameAttributes)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException
    {
        SecurityDomain scopeDomain = sdAdmin.trustedLookup(securityDomainGuid);
        // combination of big conditions
        if (dbFilter.checkEmpty() && scopeDomain.isTopLevel() && attributeFilter.checkEmpty() && searchByNameAttributes == null) { return getPrincipals(identitySourceGuid, groupGuid); }
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);
        GUID[] members = getPrincipalGUIDs(groupGuid);
        
        if (members.length == 0) {
          return new Principal[0];
        }
        
        // search the given group guid for members that match the supplied filter criteria.

        // case 1: is a SQL identity source
        if (identitySource.isSQL()) {
            return principalAdmin.searchRegistered(securityDomainGuid, domainTree, identitySourceGuid, attributeFilter, dbFilter,
                                                   members, sizeLimit, searchByNameAttributes);
        } else {
            // this is an external directory of unknown size
            // best to do a lookup against each user in the group
            // note that this has to be the size of the GROUP
            // at least we scale linearly
            LinkedList list = new LinkedList();
            Principal[] nextBatch = null;

            // External directories are queried once per member DN, so the cost grows with the
            // group's size.
            for (int i = 0; i < members.length; i++) {

                if (traceLog.isEnabled(Level.VERBOSE)) {
                    traceLog.log(Level.VERBOSE, "Found User : " + members[i].getId() + " in group: " + groupGuid);
                }
                // generate a dn filter with this dn
                Filter filter = Filter.equal("DN", members[i].getId());
                filter = Filter.and(attributeFilter, filter);
                nextBatch = principalAdmin.search(securityDomainGuid, domainTree, identitySourceGuid, filter, 1, searchByNameAttributes);

                // else add it to the list and advance
                for (int k = 0; k < nextBatch.length; k++) {
                    // N.B. the normalization here might be wrong if the user
                    // was not fully qualified...
                    // There may be comparison failures here
                    // If the identitySource is set up right, it shouldn't matter
                    // as normalization will be enforced by the source.
                    String dn = nextBatch[k].getIdentitySourceKey();
                    // Only principals whose key equals the member DN, ignoring case, are kept.
                    if (dn.equalsIgnoreCase(members[i].getId())) {
                        if (traceLog.isEnabled(Level.VERBOSE)) {
                            traceLog.log(Level.VERBOSE, "Adding user: " + dn + " to found user list.");
                        }
                        list.add(nextBatch[k]);
                    } else {
                        if (traceLog.isEnabled(Level.VERBOSE)) {
                            traceLog.log(Level.VERBOSE, "Not adding user: " + dn + " as member.");
                        }
                    }
                }
                // sizeLimit is checked after each member, so the list stops at or just past the
                // limit.
                if (list.size() >= sizeLimit) break;
            }
            return (Principal[]) list.toArray(new Principal[list.size()]);
        }
    }


    public Group[] searchMemberGroups(GUID securityDomainGuid, boolean domainTree, GUID identitySourceGuid,
                                      GUID groupGuid, Filter attributeFilter, Filter dbFilter, int sizeLimit)
        throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException
    {
        // lets make sure that there is something to return...
        GUID[] guids = getVisibleDomains(securityDomainGuid, identitySourceGuid, domainTree);
        if (guids.length <= 0) {
            return new Group[0];
        }
        
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);        
        ArrayList groupList = new ArrayList();
        Group topGroup = lookup(identitySourceGuid, groupGuid);
        
        // search the given group guid for members that match the supplied filter criteria.
        Group[] searchMembers = search(securityDomainGuid, domainTree, identitySourceGuid, attributeFilter, dbFilter, sizeLimit);
        // Runs a full search first and then keeps only the direct members of the top group. The
        // result may be fewer than sizeLimit even when more members exist.
        for (int i = 0; i < searchMembers.length && (groupList.size() < sizeLimit); i++) {            
            if (identitySource.isLDAP()) {
                // LDAP membership is tested by normalized DN keys; other sources use SQL GUIDs.
                IMSGUID topGuid = new IMSGUID(topGroup.getIdentitySourceKey());
                IMSGUID childGuid = new IMSGUID(DNGUID.normalize(searchMembers[i].getIdentitySourceKey()));
                if (getGroupAccess(identitySource).isDirectMember(identitySource, topGuid, childGuid)) {
                    groupList.add(searchMembers[i]);
                }
            } else {
                // NOT LDAP
                if (getGroupAccess(identitySource).isDirectMember(identitySource, topGroup.getGuid(), searchMembers[i].getGuid())) {
                    groupList.add(searchMembers[i]);
                }
            }
        }
              
        return (Group[]) groupList.toArray(new Group[groupList.size()]);
            
    }

    public Group[] searchMemberGroupsPaged(String searchContextId, GUID securityDomainGuid, boolean domainTree, GUID identitySourceGuid,
                                           GUID groupGuid, Filter attributeFilter, Filter dbFilter, int sizeLimit)
    throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException
    {

        // lets make sure that there is something to return...
        GUID[] guids = getVisibleDomains(securityDomainGuid, identitySourceGuid, domainTree);
        if (guids.length <= 0) {
            return new Group[0];
        }
        
        IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);        
        
        // The member iterator is kept in the session context, so a later call with the same id
        // continues where this one stopped.
        SearchContext searchContext = initializeSearchContext(searchContextId);
        Iterator subGroups = null;
        if (null != searchContext) {
            subGroups = searchContext.getMembersOfGroup();
        }
        if (null == subGroups) {
            Group topGroup = lookup(groupGuid);
            GUID[] searchMembers = null;
            if (identitySource.isSQL()) {
                searchMembers = groupAccessSQL.getDirectSubgroups(identitySource, groupGuid);
                                        
            } else {
                DNGUID topdn = new DNGUID(topGroup.getIdentitySourceKey());
                searchMembers = groupAccessLDAP.getDirectMembers(identitySource, topdn);
            }
            
            // An empty group returns without storing a context.
            if (searchMembers.length == 0) {
                return new Group[0];  //no members
            }
            subGroups = Arrays.asList(searchMembers).iterator();
            searchContext.setMembersOfGroup(subGroups);
        }
        LinkedList list = new LinkedList();

        Group[] nextBatch = null;
        
        // search the given group guid for members that match the supplied filter criteria.
        while (subGroups.hasNext() && (list.size() < sizeLimit)) {
            // generate a dn filter with the group dn

            GUID memberGuid = (GUID)subGroups.next();
                
            if (traceLog.isEnabled(Level.VERBOSE)) {
                traceLog.log(Level.VERBOSE, "Found group : " + memberGuid.getId() + " in group: " + groupGuid);
            }
            
            
            try {
                Filter filter = null;
                
                nextBatch = null;
                if (identitySource.isLDAP()) {
                    // with an empty db filter the member can be
                    // searched by its DN directly
                    if (dbFilter.checkEmpty()) {
                        // With no SQL filter, LDAP members are matched by DN. Otherwise they are
                        // matched by their registered GUID, and unregistered members are skipped.
                        filter = Filter.equal("DN", memberGuid.getId());
                        filter = Filter.and(attributeFilter, filter);
                        nextBatch = search(securityDomainGuid, domainTree, identitySourceGuid, filter, dbFilter, 1);                        
                    } else {
                        GUID translatedGuid = getIMSGUID(identitySourceGuid, memberGuid);
                        if (null != translatedGuid) {
                            filter = Filter.equal("ID", translatedGuid.getId());
                            nextBatch = search(securityDomainGuid, domainTree, identitySourceGuid, attributeFilter, Filter.and(dbFilter, filter), 1);                        
                        }
                    }
                } else {
                    filter = Filter.equal("ID", memberGuid.getId());
                    // do the advance on the search to get the advanced record
                    nextBatch = search(securityDomainGuid, domainTree, identitySourceGuid, attributeFilter, Filter.and(dbFilter, filter), 1);
                }
                

                // else add it to the list and advance
                if (null != nextBatch) {
                   for (int i = 0; i < nextBatch.length; i++) {
                      list.add(nextBatch[i]);
                   }
                }

            } catch (DataNotFoundException e) {
                //It could be possible for group not to be available on the identity source
              //Just ignore and move onwards.
            } catch (InsufficientPrivilegeException e) {
                //The group is not viewable
                //Just ignore and move onwards.
            }
          
        }
        
        // The context is written back every time so the iterator's position survives to the next
        // page.
        updateSearchContext(searchContext);
          return (Group[]) list.toArray(new Group[list.size()]);        

    }
    
    /**
     * Maps a DN to its registered SQL GUID. Any other GUID is returned unchanged, and null means
     * no registration was found.
     */
    private GUID getIMSGUID(GUID identitySourceGuid, final GUID externalGuid) throws DataNotFoundException
    {

        if (!(externalGuid instanceof DNGUID)) {
            // NON externally sourced GUID's are returned directly
            // as the GUID's will exist on both the IMS and externalsource. 
            return externalGuid;
        }

        String normalizedGuid = DNGUID.normalize(externalGuid.getId());

        if (identitySourceGuid == null) {
            Filter filter = Filter.equal("IDENTITY_SRC_KEY", normalizedGuid);
            // Without a source, a DN counts only if exactly one row matches. Up to 10 are fetched
            // so that ambiguity can be detected.
            GroupDataAccessDTO[] accessDTOArray = groupAccessSQL.searchGroupData(filter, 10, null);
            // only a unique match is returned
            if (accessDTOArray.length == 1) return accessDTOArray[0].getGuid();
        } else {            
            // we want to search the identity source that initially produced the guid
            IdentitySource identitySource = isAdmin.trustedLookup(identitySourceGuid);

            Filter filter = Filter.empty();
            if (!identitySource.isRuntimeOnly()) {
                filter = Filter.equal("IDENTITY_SRC_ID", identitySourceGuid.getId());
            } else {
                // implied that the identitySourceGuid is a RT guid;
                // search all identity sources referring to it
                try {
                  GUID[] rts = isAdmin.getRTIdentitySourceReferrals(identitySource.getGuid());
                  for (int i = 0; i < rts.length; i++) {
                      // The OR starts from Filter.empty().
                      filter = Filter.or(filter, Filter.equal("IDENTITY_SRC_ID", rts[i].getId()));
                  }
                } catch (com.rsa.common.InvalidArgumentException e) {
                    //OK, bias the search, this backing store will yield nothing
                }
            }

            filter = Filter.and(filter, Filter.equal("IDENTITY_SRC_KEY", normalizedGuid));

            // return only the guid
            GroupDataAccessDTO[] accessDTOArray = groupAccessSQL.searchGroupData(filter, 2, null);

            if (accessDTOArray.length > 0) return accessDTOArray[0].getGuid();
        }
        return null;
    }

    private static String getAdminName()
    {
        return SecurityContext.getCurrentPrincipal().getName();
    }


    /**
     * Returns only the domains the caller may see for GROUP in this source. An empty result means
     * nothing is searchable.
     */
    private GUID[] getVisibleDomains(
            GUID securityDomainGuid,
            GUID identitySourceGuid,
            boolean domainTree)
    {
        GUID[] guids = null;
        if (domainTree) {
            Collection relations = sdAdmin.trustedGetRelations(securityDomainGuid);
            GUID[] relatedDomains = (GUID[])relations.toArray(new GUID[relations.size()]);
            guids = authz.filterVisibleDomains("GROUP", identitySourceGuid, relatedDomains);
        } else {
            //If we dont need to go into related domains, then we have to check visibility for the guid specified.
            guids = authz.filterVisibleDomains("GROUP", identitySourceGuid,  new GUID[] {securityDomainGuid});
        }
        return guids;
    }
    
    // For a given group, remove any membership information about it.
    // This is done when we delete an external ldap group 
    private void removeMembershipData(GUID identitySourceGuid, final GUID groupGuid)
    {
        // First get the list of groups  this one is a member of
        final GUID[] groupArray = new GUID[1];
        groupArray[0] = groupGuid;
        
        // Runs as the system subject so that cleanup does not depend on the deleting caller's
        // rights. Failures are swallowed, and the group is simply left linked.
        Subject subject = SecurityContext.getSystemSubject();
        GUID[] memberGroups = (GUID[])SecurityContext.doAs(subject, new PrivilegedAction(){    
            public Object run() {
                 GUID[] groups = null;
                 try {
                     groups = getMemberOfGroupsForGroup(identitySourceGuid, groupGuid, false);
                 } catch (InsufficientPrivilegeException ipe) {
                 } catch (DataNotFoundException dne) {
                 }                 
                return groups;
            }
            });
        
        // If we find some groups that this group is a member of, then try to unlink
        // it as a member of those groups.
        if ((memberGroups != null) && (memberGroups.length > 0)) {
            for (int i = 0; i < memberGroups.length; i++) {
                final int idx = i;
                SecurityContext.doAs(subject, new PrivilegedAction(){
                    public Object run() {
                        try {
                            // ignoreMissing is true, so a membership already gone is not an error.
                            unlinkGroups(identitySourceGuid, memberGroups[idx], groupArray, true);
                        } catch (InsufficientPrivilegeException ipe) {
                            
                        } catch (DataNotFoundException dne) {
                            
                        } catch (InvalidArgumentException e) {
                            
                        }
                            
                        return null;
                    }
                });
                
            }
        }
        
    }

    public void setMembershipCache(IMSCacheManager membershipCache)
    {
        this.membershipCache = membershipCache;
    }

    // a search on out internal representation of the possible subgroups for a group 
    private Set/* <GUID> */ getAllSubGroupGuids(Group group)
        throws InsufficientPrivilegeException, DataNotFoundException
    {
        Set accumulator = new HashSet();

        Group[] children = getGroups(group.getIdentitySourceGuid(), group.getGuid());

        for (int i = 0; i < children.length; i++) {
            accumulator.add(children[i].getGuid());

            // find any child subgroups...
            Set subgroupset = getAllSubGroupGuids(children[i]);
            accumulator.addAll(subgroupset);
        }
        return accumulator;
    }
    
    /**
     * A session holds at most one paged search. Reusing its id continues the search, and a
     * different id is rejected while one is active.
     */
    private SearchContext initializeSearchContext(String searchContextId)
        throws InvalidSessionException, InvalidArgumentException, IterativeSearchException
    {
        if (null == searchContextId || searchContextId.trim().equals("")) {
            throw new InvalidArgumentException("The search context id is not valid", "INVALID_SEARCH_CONTEXT_ID");
        }
        
        //Get the existing search context
        SearchContext searchContext = getExistingSearchContext();
        
        if (searchContext == null) {
            //No search context exists
            searchContext = new SearchContext(searchContextId);
        } else if (!searchContextId.equals(searchContext.getSearchContextId())) {
            //This is a new search context id but we already have an active search context. Throw an error
            throw new IterativeSearchException("Another iterative search is in progress. Only a single iterative search can be run at a time in a login session.", "ITERATIVE_SEARCH_IN_PROGRESS");
        }
        //Otherwise the active search context has the same search context id. Its a valid call.
        return searchContext;
    }

    private SearchContext getExistingSearchContext()
        throws InvalidSessionException
    {
        return (SearchContext)sessionSubjectResolver.getNoteForSession(SEARCH_CONTEXT);
    }
    
    private void updateSearchContext(SearchContext searchContext)
            throws InvalidSessionException
    {
        sessionSubjectResolver.setNoteForSession(SEARCH_CONTEXT, searchContext);
    }
}
