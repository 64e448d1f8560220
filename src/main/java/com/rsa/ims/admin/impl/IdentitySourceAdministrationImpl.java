/*
 * Administers identity sources (LDAP, NIS, Local OS, SQL and runtime-only) by validating and
 * authorizing create, update and delete requests, storing them through an SQL data-access object,
 * checking directory details through an LDAP data-access object, and keeping attribute mappings,
 * realm links and OU-to-security-domain mappings in step. Reads go through trustedLookup, which
 * fills a per-GUID cache entry with the stored source plus its injected attribute maps, realm GUID
 * and read-only flag. List queries cache only the GUID array and resolve each GUID through
 * trustedLookup. Public methods check authorization and audit-log outcomes, while trusted* methods
 * skip access checks for internal callers. Add, update and delete flush the cache keys they affect
 * and, when a publisher is set, broadcast a domain-object event. It also manages the
 * orphaned-entity cleanup schedule, the source preference list and external database connection
 * tests.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.data.IdentitySourceTypes;
import com.rsa.admin.data.SecurityDomainMappingDTO;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalISAlreadyExistsException;
import com.rsa.common.LocalISNotAllowedException;
import com.rsa.common.NisISAlreadyExistsException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.dal.SecDomainMappingDTO;
import com.rsa.ims.admin.dal.ldap.IdentitySourceAccessLDAP;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.IdentitySourcePreference;
import com.rsa.ims.batchjob.BatchJobFailedException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.DatabaseConnectionParameters;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.ldap.DN;
import com.rsa.ims.ldap.RDNList;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Node;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.TestResult;

public class IdentitySourceAdministrationImpl implements IdentitySourceAdministration {

    /**
     * Resolves slot names and tests connections for testIdentitySourceConnectionByInstance; it is
     * set only through setSlotAdministration, so that method needs the setter to have run first.
     */
    private SlotAdministration slotAdministration;
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdentitySourceAdministrationImpl.class);
    /**
     * Cache key under which identitySourceCache holds the GUID array of all stored identity
     * sources; add, update and delete flush it so the next list call reloads from the SQL store.
     */
    private static final String GET_IS_CACHE_KEY = "2259b93f3a58670a008ab708e32c247b";
    /**
     * Cache key for the identity source preference object; delete and
     * updateIdentitySourcePreferences flush it because either can change the preference list.
     */
    private static final String IS_PREF_CACHE_KEY = "IS_PREF_CACHE_DTO";
    /**
     * Filter qualifiers for the list methods: ADMIN_SRC keeps sources that are not runtime-only,
     * RT_SRC keeps runtime-only sources, and ALL_SRC (any other value, through the switch default)
     * keeps every source. The literals (byte) 0 and (byte) 2 used in the boolean overloads equal
     * ADMIN_SRC and ALL_SRC.
     */
    private static final byte ADMIN_SRC = 0;
    private static final byte RT_SRC = 1;
    private static final byte ALL_SRC = 2;
    /**
     * Prefix of the configuration key read by getReadWrite for external SQL sources; the full key
     * is this prefix followed by read_write.
     */
    private static final String PREFIX = "ims.jdbc-slot.";

    /**
     * Configuration section, read for the home instance, that holds the cleanup enabled flag under
     * enableTag and the schedule job id string under scheduleTag.
     */
    private static String sectionTag = "ims.batchjob.identitySrcOrphanedEntityCleanup";
    private static String enableTag = "ims.batchjob.identitySrcOrphanedEntityCleanup.enabled";
    private static String scheduleTag = "ims.batchjob.identitySrcOrphanedEntityCleanup.scheduleId";

    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(IdentitySourceAdministrationImpl.class);

    /**
     * Each collaborator below is injected through a setter before use; none is created here except
     * batchProcessor, which is fetched lazily by initBatchProcessor.
     */
    private IdentitySourceAccess identitySourceSQLDAO = null;
    private IdentitySourceAccessLDAP identitySourceLDAPDAO = null;
    private Authorization authz = null;
    private CoreValidator validator = null;
    private SecurityDomainAdministration securityDomainAdmin = null;
    private AttributeDefinitionAdministration attrDefAdmin = null;
    private PrincipalAdministration principalAdmin = null;
    private GroupAdministration groupAdmin = null;
    /**
     * Holds one entry per identity source keyed by GUID id, plus the GUID-array and preference
     * entries under the two key constants; flushCaches clears all of them at once.
     */
    private IMSCacheManager identitySourceCache = null;
    /**
     * Caches SecDomainMappingDTO results per identity source and OU key; entries are put in a
     * group named by the source GUID id so flushGroup can drop all of one source's mappings.
     */
    private IMSCacheManager secDomainMappingCache = null;
    private BatchJobProcessor batchProcessor = null;
    private ConfigurationService configService = null;
    private RegistrationService registrationService = null;
    /**
     * Optional; when null, add, update and delete skip event broadcasting entirely.
     */
    private Publisher publisher;
    /**
     * When true, Local OS identity sources are rejected on both add and update.
     */
    private boolean linkedMode = false;

    public void setIdentitySourceAccessSQL(IdentitySourceAccess identitySourceSQLDAO) {
        this.identitySourceSQLDAO = identitySourceSQLDAO;
    }

    public void setIdentitySourceAccessLDAP(IdentitySourceAccessLDAP identitySourceLDAPDAO) {
        this.identitySourceLDAPDAO = identitySourceLDAPDAO;
    }

    public void setAuthorization(Authorization authz) {
        this.authz = authz;
    }

    public void setValidator(CoreValidator validator) {
        this.validator = validator;
    }

    public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdmin) {
        this.securityDomainAdmin = securityDomainAdmin;
    }

    public void setAttributeDefinitionAdministration(AttributeDefinitionAdministration attrAdmin) {
        this.attrDefAdmin = attrAdmin;
    }

    public void setIdentitySourceCache(IMSCacheManager manager) {
        this.identitySourceCache = manager;
    }

    public void setSecDomainMappingCache(IMSCacheManager manager) {
        this.secDomainMappingCache = manager;
    }

    public void setPrincipalAdmin(PrincipalAdministration prinAdmin) {
        this.principalAdmin = prinAdmin;
    }

    public void setGroupAdmin(GroupAdministration groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }

    public void setLinkedMode(boolean linkedMode) {
        this.linkedMode = linkedMode;
    }

    public GUID add(IdentitySource identitySource) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, 
            UnexpectedDataStoreException {
        String msg;

        // Source type, name and domain name are required on add; blank means null, empty or
        // whitespace only, as StringUtils.isBlank treats them.
        if (!IdentitySourceTypes.isValid(identitySource.getSrcType()) || StringUtils.isBlank (identitySource.getName())
                || StringUtils.isBlank (identitySource.getDomainName()))  {
            msg = "IdentitySource-Add:Some or all of required attributes for Identity Source definition (Name "
                                    + ",Type, Domain Name) are not specified";
            throw new InvalidArgumentException (msg,"INSUFFICIENT_DATA");
        }
        
        // An LDAP user move setting needs an external-identifier mapping for principals; Local OS
        // and NIS sources are exempt here, whereas update applies the same check to every source
        // type.
        if (identitySource.isLdapUserMoveEnabled() && identitySource.getPrincipalMapExuid() == null && !identitySource.isLocalIS() && !identitySource.isNIS()) {
            throw new InvalidArgumentException("IdentitySource-Add:principalMapExuid cannot be null if ldapUserMove is enabled.","INVALID_ARGUMENT");
        }

        // reject multiple NIS sources:
        if (identitySource.isNIS()) {
            // Uniqueness test by exception: trustedGetNISIdentitySource returns a GUID only if a
            // NIS source already exists among administrative sources, so reaching the throw means
            // a duplicate, and DataNotFoundException is the success path.
            try {
                trustedGetNISIdentitySource();
                throw new NisISAlreadyExistsException("Another NIS Identity Source already exists","NIS_IS_ALREADY_EXISTS", new Object[0]);
            }
            catch (DataNotFoundException e) {
                // expected, don't rethrow
            }
        }

        // reject multiple LocalOS sources:
        if (identitySource.isLocalIS()) {
            // Local OS sources are refused on linked-mode instances and on instances with more
            // than one registered node, before the duplicate check runs.
            if (linkedMode) {
                throw new LocalISNotAllowedException("Cannot configure a Local OS Identity Source on a Linked Mode Replication instance","LOCAL_IS_NOT_ALLOWED_LMR", new Object[0]);
            }

            if (isHANode()) {
                throw new LocalISNotAllowedException("Cannot configure a Local OS Identity Source on a High Availability (HA) Node","LOCAL_IS_NOT_ALLOWED_HA", new Object[0]);
            }

            try {
                trustedGetLocalOSIdentitySource();
                throw new LocalISAlreadyExistsException("A Local OS Identity Source already exists","LOCAL_IS_ALREADY_EXISTS", new Object[0]);
            }
            catch (DataNotFoundException dnfe) {
                // expected, don't rethrow
            }
        }

        // Validation runs before the access check, so a caller without CREATE rights can still
        // receive validation errors, and with skipValidation false it contacts the directory to
        // confirm both base DNs.
        validate(identitySource, identitySource.isSkipValidation());

        //Do Access Check
        this.checkAccess("CREATE", identitySource, AdminActionKey.CREATE_IDENTITY_SOURCE);

        // check to see if another source exists with an overlapping base DN in the same domain
        if (identitySource.isLDAP()
                &&!identitySource.isRuntimeOnly()) {
            // Both the user and the group base DN are compared with every other administrative
            // LDAP source in the same domain name; any overlap reported by findISWithBaseDN
            // rejects the add and names the DN that clashed.
            if (findISWithBaseDN(identitySource, identitySource.getPrincipalBaseDN()) != null) {
                String dn = identitySource.getPrincipalBaseDN();
                throw new InvalidArgumentException("Another identity source is configured to use this User BaseDN: " + dn,"USER_BASEDN_EXISTS", new Object[] {dn});
            }
            if (findISWithBaseDN(identitySource, identitySource.getGroupBaseDN()) != null) {
                String dn = identitySource.getGroupBaseDN();
                throw new InvalidArgumentException("Another identity source is configured to use this Group BaseDN: " + dn,"GROUP_BASEDN_EXISTS", new Object[] {dn});
            }
        }

        // Audit stamps come from the current principal and clock, and the row version starts at 1
        // for a new record.
        String currentUser = SecurityContext.getCurrentPrincipal().getName();
        Date now = new Date();
        identitySource.setLastModifiedBy(currentUser);
        identitySource.setLastModifiedOn(now);
        identitySource.setRowVersion(1L);

        // a runtime LDAP source has no runtime source of its own; otherwise the referenced one must be a runtime source
        if (identitySource.isRuntimeOnly() && identitySource.isLDAP()) {
            identitySource.setRuntimeSource(null);
        } else if (null != identitySource.getRuntimeSource()) {
            try {
                // The referenced runtime source must exist and be runtime-only; a missing GUID
                // surfaces as IDENTITY_SOURCE_RTSOURCE_INVLD rather than DataNotFoundException.
                // Unlike update, add does not check self-reference or realm membership here.
                IdentitySource rtSource = trustedLookup(identitySource.getRuntimeSource());
                if (!rtSource.isRuntimeOnly()) {
                    throw new InvalidArgumentException("IdentitySource-Update: the specified runtime source is not a runtime source", "IDENTITY_SOURCE_NOT_A_RTSOURCE", new Object[] {identitySource.getRuntimeSource().getId()});
                }
            }
            catch (DataNotFoundException de) {
                throw new InvalidArgumentException("IdentitySource-Add:specified runtime identitySource does not exist","IDENTITY_SOURCE_RTSOURCE_INVLD", new Object[] {identitySource.getRuntimeSource().getId()});
            }
        }

        if (identitySource.isLDAP()) {
            if (!identitySource.isSkipValidation()) {
                // Object-class validation against the directory is skipped when skipValidation is
                // set, but the read-only rule for e-mail login below still applies.
                identitySourceLDAPDAO.validateObjectClasses(identitySource);
            }

            if (identitySource.isUseEmailAsLoginId() && !identitySource.isReadOnly()) {
                throw new InvalidArgumentException("The identity source must be marked as read-only when E-mail and User ID share the same mapping", "IDENTITY_SOURCE_READ_ONLY_REQUIRED_FOR_EMAIL_AS_USERID");
            }

            // wrap the filters in parentheses when they are missing
            identitySource.setPrincipalFilter(getSearchFilter(identitySource.getPrincipalFilter()));
            identitySource.setGroupFilter(getSearchFilter(identitySource.getGroupFilter()));
        }

        // The SQL insert assigns the GUID; it must be stored on the object before
        // addAttributeMappings, which passes this source to the attribute definition service.
        GUID guid = identitySourceSQLDAO.add(identitySource);
        identitySource.setGuid(guid);
        addAttributeMappings(identitySource);

        if (identitySource.isLDAP() && !identitySource.isSkipValidation()) {
            // Filter checks run after the insert, so an exception here propagates after the record
            // and its mappings have been written.
            identitySourceLDAPDAO.checkFilters(identitySource);
        }

        if (publisher != null) {
            // Broadcast failures do not fail the add; they are recorded as a failed system event
            // carrying the new GUID.
            DomainObjectEvent event = new DomainObjectEvent((byte) 10,
                    "IdentitySource", guid.toString(), System.currentTimeMillis());
            try {
            	publisher.broadcast(event);
            }
            catch (PublicationException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_IDENTITY_SOURCE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[] {guid.getId()});
            }
        }

        identitySourceCache.flushEntry(GET_IS_CACHE_KEY); // flush cache after creation so getIdentitySources returns updated results

        // log throws AuditLogFailureException when the audit log refuses the event, which happens
        // after the source has been stored and the cache flushed.
        log(AdminActionKey.CREATE_IDENTITY_SOURCE, identitySource);
        return guid;
    }

    /**
     * Treats the instance as high availability when the registration service lists more than one
     * node for the home instance: two nodes give true, one or none give false. The lookup runs as
     * the system principal, and any failure becomes UnexpectedDataStoreException.
     */
    private boolean isHANode() {
        try {
            return SecurityContext.doAsSystem(new PrivilegedExceptionAction<Boolean>() {
                public Boolean run() throws Exception {
                    Node nodes[] = registrationService.getInstanceNodes(configService.getHomeInstanceID ());
                    return nodes != null && nodes.length > 1;
                }
            });
        }
        catch (Exception e) {
            throw new UnexpectedDataStoreException("Unexpected error obtaining high availability Node status for current instance", e);
        }
    }

    /**
     * Shared add/update validation: the core validator first, then, unless skipped, the LDAP base
     * DN existence checks with forceFailover false and then true, then the RDN and Active
     * Directory group type rules, which always run.
     */
    private void validate(IdentitySource identitySource, boolean skipValidation) throws InvalidArgumentException {
        validator.validate (identitySource);
        if (!skipValidation) {
            validateBaseDN(identitySource, false);
            validateBaseDN(identitySource, true);
        }
        validateRDN(identitySource);
        validateDefaultGroupValue(identitySource);
    }

    public void delete(GUID identitySourceGuid) throws InsufficientPrivilegeException, DataNotFoundException, 
            UnexpectedDataStoreException, ObjectInUseException, InvalidArgumentException, ConcurrentUpdateException {
        // Plain delete never removes linked objects, so a source still linked to a realm is
        // rejected.
        delete(identitySourceGuid, false);
    }

    public void delete(GUID identitySourceGuid, boolean deleteLinkedObjects) throws InsufficientPrivilegeException, DataNotFoundException, 
            UnexpectedDataStoreException, ObjectInUseException, InvalidArgumentException, ConcurrentUpdateException {
        // Loads through trustedLookup so the realm GUID and mappings are present; a null or
        // unknown GUID yields DataNotFoundException before any access check.
        IdentitySource identitySource = trustedLookup(identitySourceGuid);

        //Do Access Check
        this.checkAccess("DELETE", identitySource, AdminActionKey.DELETE_IDENTITY_SOURCE);

        if (deleteLinkedObjects) {
            // Unregisters external principals and groups and unlinks the realm before the realm
            // check below; internal sources are refused at this step.
            removeLinkedObjects(identitySource);
        }

        // An identity source still linked to a realm can only be deleted together with its linked objects
        GUID realmKey = identitySource.getSecurityDomainGuid();
        // The realm GUID is read from the object loaded before unlinking, so with
        // deleteLinkedObjects true this check is passed by the flag rather than by the GUID.
        if (null != realmKey && !deleteLinkedObjects) {
            Object excParams[] = new Object[2];
            excParams[0] = realmKey.getId();
            excParams[1] = identitySourceGuid.getId();
            throw new InvalidArgumentException("Cannot delete a linked indentity source.", 
                    "IDENTITY_SOURCE_CANNOT_DELETE_LINKED_IDENTSRC", excParams);
        }
        
        // Attribute mappings are deleted after the realm check above.
        attrDefAdmin.trustedDeleteMappingsForIdentitySource(identitySource);
        
        // Deleting a runtime-only source first clears the runtime-source reference in every source
        // that points to it, flushing each affected cache entry.
        if (identitySource.isRuntimeOnly()) {
            removeRTSourceRef(identitySource);
        }
        
        // The delete event is broadcast before the SQL delete runs, so it is sent even if that
        // delete then fails.
        if (publisher != null) {
        	DomainObjectEvent event = new DomainObjectEvent((byte) 11,
                    "IdentitySource", identitySourceGuid.toString(), System.currentTimeMillis());
        	
            try {
            	publisher.broadcast(event);
            }
            catch (PublicationException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_IDENTITY_SOURCE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[] {identitySourceGuid.getId()});
            }
        }

        // After the row is gone, the source's own entry, the GUID list and the preferences entry
        // are flushed so no reader is served the deleted source.
        identitySourceSQLDAO.delete(identitySourceGuid);
        identitySourceCache.flushEntry(identitySourceGuid.getId());
        identitySourceCache.flushEntry(GET_IS_CACHE_KEY); // flush cache after deletion so getIdentitySources returns updated results
        // deleting an identity source changes the identity source preferences list
        identitySourceCache.flushEntry(IS_PREF_CACHE_KEY);
        log(AdminActionKey.DELETE_IDENTITY_SOURCE, identitySource);
    }

    /**
     * Removes the objects tied to a source for delete(guid, true): registered external principals,
     * then registered external groups, then the realm link when one exists.
     */
    private void removeLinkedObjects(IdentitySource identitySource) throws InvalidArgumentException, ObjectInUseException, DataNotFoundException {
        if (identitySource.isInternal()) {
            throw new InvalidArgumentException("Cannot perform the specified operation on an internal Identity Source" , "INTERNAL_IS_GUID_NOT_ALLOWED");
        }

        principalAdmin.trustedUnregisterAllExternalPrincipals(identitySource.getGuid());
        groupAdmin.trustedUnregisterAllExternalGroups(identitySource.getGuid());
        if (identitySource.getSecurityDomainGuid() != null) {
            securityDomainAdmin.trustedUnlinkIdentitySource(identitySource.getSecurityDomainGuid(), identitySource.getGuid());
        }
    }

    public void update(IdentitySource identitySource) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException,
            UnexpectedDataStoreException, DataNotFoundException, ConcurrentUpdateException{
        String msg;

        // Update needs a name, a non-negative type and a GUID; unlike add it does not require the
        // domain name or validate the type against IdentitySourceTypes.
        if (identitySource.getName() == null || identitySource.getName().length() == 0 || identitySource.getSrcType() < 0 || identitySource.getGuid() == null) {
            msg = "IdentitySource-Update : Some or all of required attributes for Identity Source definition (Name, Source Type, Guid) may not have been specified";
            throw new InvalidArgumentException (msg, "INSUFFICIENT_DATA");
        }

        // Captured before the update so the source's cache entry can be flushed afterwards.
        String cacheKey = identitySource.getGuid().getId();

        if (identitySource.isLdapUserMoveEnabled() &&
        		identitySource.getPrincipalMapExuid() == null) {
            throw new InvalidArgumentException ("IdentitySource-Add:principalMapExuid cannot be null if ldapUserMove is enabled.", "INVALID_ARGUMENT");
        }

        // reject multiple LocalOS sources:
        if (identitySource.isLocalIS()) {
            if (linkedMode) {
                throw new LocalISNotAllowedException("Cannot configure a Local OS Identity Source on a Linked Mode Replication instance", "LOCAL_IS_NOT_ALLOWED_LMR", new Object[0]);
            }

            if (isHANode()) {
                throw new LocalISNotAllowedException("Cannot configure a Local OS Identity Source on a High Availability (HA) Node","LOCAL_IS_NOT_ALLOWED_HA", new Object[0]);
            }

            // An existing Local OS source is acceptable only if it is this same source, so an
            // update of the existing Local OS source passes the GUID comparison.
            try {
                GUID existingLocalIS = trustedGetLocalOSIdentitySource();
                if (!identitySource.getGuid().equals(existingLocalIS)) {
                    throw new LocalISAlreadyExistsException("A Local OS Identity Source already exists","LOCAL_IS_ALREADY_EXISTS", new Object[0]);
                }
            }
            catch (DataNotFoundException dnfe) {
                // expected, don't rethrow
            }
        }

        validate(identitySource, identitySource.isSkipValidation());
        // origIS is the stored state before the change, taken from cache or store; it drives the
        // runtime/administrative switch rules, the base DN move and the attribute mapping diff.
        IdentitySource origIS = trustedLookup(identitySource.getGuid());

        //Do Access check
        this.checkAccess("UPDATE", identitySource, AdminActionKey.UPDATE_IDENTITY_SOURCE);

        // check to see if another source exists with an overlapping base DN in the same domain
        if (identitySource.isLDAP() && !identitySource.isRuntimeOnly()) {
            IdentitySource is;
            
            is = findISWithBaseDN(identitySource, identitySource.getPrincipalBaseDN());
            // findISWithBaseDN already skips the edited source by GUID and this test repeats the
            // exclusion, so only a different source with an overlapping DN in the same domain is
            // rejected.
            if (is != null && !identitySource.getGuid().equals(is.getGuid())) {
                String dn = identitySource.getPrincipalBaseDN();
                throw new InvalidArgumentException("Another identity source is configured to use this User BaseDN: " + dn
                                                    ,"USER_BASEDN_EXISTS", new Object[] {dn});
            }
            is = findISWithBaseDN(identitySource, identitySource.getGroupBaseDN());
            if (is != null && !identitySource.getGuid().equals(is.getGuid())) {
                String dn = identitySource.getGroupBaseDN();
                throw new InvalidArgumentException("Another identity source is configured to use this Group BaseDN: " 
                                                    + dn,"GROUP_BASEDN_EXISTS", new Object[] {dn});
            }
        }

        String currentUser = SecurityContext.getCurrentPrincipal().getName();
        Date now = new Date();
        identitySource.setLastModifiedBy(currentUser);
        identitySource.setLastModifiedOn(now);

        if (identitySource.isLDAP()) {
            // Unlike add, update always validates object classes, even when skipValidation is set.
            identitySourceLDAPDAO.validateObjectClasses(identitySource);

            if (identitySource.isUseEmailAsLoginId() && !identitySource.isReadOnly()) {
                throw new InvalidArgumentException("The identity source must be marked as read-only when E-mail and User ID share the same mapping", "IDENTITY_SOURCE_READ_ONLY_REQUIRED_FOR_EMAIL_AS_USERID");
            }

            // Switching to runtime-only is refused when the stored source was administrative and
            // linked to a realm; a runtime source then keeps no runtime source reference of its
            // own.
            if (identitySource.isRuntimeOnly()) {
                validateRuntimeIdentitySourceSwitch(origIS);
                identitySource.setRuntimeSource(null);
            } else {
                // For administrative sources, a stored runtime source that is linked to a realm
                // and still referenced by administrative sources cannot be switched to
                // administrative.
                validateAdministrativeIdentitySourceSwitch(origIS);

                // A runtime source reference must exist, be another source and be runtime-only;
                // then, if this source has a realm, the reference must be among the sources linked
                // to that realm.
                if (null != identitySource.getRuntimeSource()) {
                    try {
                        IdentitySource rtSource = trustedLookup(identitySource.getRuntimeSource());
                        if (rtSource.getGuid().equals(identitySource.getGuid())) {
                            throw new InvalidArgumentException("IdentitySource-Update: a indentity source cannot refer to itself", "IDENTITY_SOURCE_RTSOURCE_SELFREF");
                        }
                        if (!rtSource.isRuntimeOnly()) {
                            throw new InvalidArgumentException("IdentitySource-Update: the specified runtime source is not a runtime source", "IDENTITY_SOURCE_NOT_A_RTSOURCE", new Object[] {identitySource.getRuntimeSource().getId()});
                        }
                    }
                    catch (DataNotFoundException de) {
                        throw new InvalidArgumentException("IdentitySource-Update:specified runtime identitySource does not exist","IDENTITY_SOURCE_RTSOURCE_INVLD", new Object[] {identitySource.getRuntimeSource().getId()});
                    }

                    // the runtime source must belong to the realm of this identity source
                    try {
                        // trustedGetSecurityDomain throws DataNotFoundException when the source
                        // has no realm, which the catch below treats as nothing to check.
                        GUID realmKey = trustedGetSecurityDomain(identitySource.getGuid());
                        Collection<GUID> identSrcs = securityDomainAdmin.trustedGetIdentitySources(realmKey);
                        if (!identSrcs.contains(identitySource.getRuntimeSource())) {
                            throw new InvalidArgumentException("The identity source runtime source reference is not a part of the realm with this identity source.", 
                                    "IDENTITY_SOURCE_RTSOURCEREF_NOT_MEMBER_OF_REALM_WITH_THIS_IDENTSRC", new Object[] {realmKey.getId(), identitySource.getRuntimeSource().getId()});
                        }
                    }
                    catch (DataNotFoundException de) {
                        // no security domain
                    }
                } else {
                    // Removing the runtime source reference is refused when this source has a
                    // realm and is the only administrative source linked to its stored runtime
                    // source.
                    validateRuntimeIdentitySourceUnlink(origIS);
                }
            }
        }

        // a runtime source turned administrative drops all references to it
        if (origIS.isRuntimeOnly() && !identitySource.isRuntimeOnly()) {
            // When a runtime source becomes administrative, every source that referenced it loses
            // that reference, each change being audit-logged.
            removeRTSourceRef(identitySource);
        }

        if (identitySource.isLDAP()) {
            identitySource.setPrincipalFilter(getSearchFilter(identitySource.getPrincipalFilter()));
            identitySource.setGroupFilter(getSearchFilter(identitySource.getGroupFilter()));
        }

        identitySourceSQLDAO.update(identitySource);

        if (identitySource.isLDAP() && identitySource.getSecurityDomainGuid() != null) {
            // Comparing normalized forms means only a change that survives DNGUID.normalize moves
            // the base DN mapping; the new mapping records the normalized DN, its external
            // identifier from the directory, the realm and the base-DN flag.
            String newBaseDn = DNGUID.normalize(identitySource.getPrincipalBaseDN());
            String origBaseDn = DNGUID.normalize(origIS.getPrincipalBaseDN());
            
            if (!newBaseDn.equals(origBaseDn)) {
                // move the base DN mapping to the new principal base DN
                SecDomainMappingDTO dto = new SecDomainMappingDTO();
                String exUid = identitySourceLDAPDAO.getExternalIdentifierForDN(identitySource, newBaseDn);
                dto.setExUid(exUid);
                dto.setRdnString(newBaseDn);
                dto.setIsBaseDn(Boolean.TRUE);
                dto.setSecDomainGuid(identitySource.getSecurityDomainGuid());
                
                identitySourceSQLDAO.updateBaseDnMapping(identitySource.getGuid(), dto, getPrincipalName(), new Date());
                // All cached OU mappings of this source are dropped because they were resolved
                // relative to the old base DN.
                secDomainMappingCache.flushGroup(identitySource.getGuid().getId());
            }
        }
        
        // The source entry and the GUID list are flushed right after the SQL update; the attribute
        // mapping changes below are not followed by another flush.
        identitySourceCache.flushEntry(cacheKey);
        identitySourceCache.flushEntry(GET_IS_CACHE_KEY); // flush cache after update so getIdentitySources returns updated results
        // Update attribute mappings
        updateAttributeMappings(origIS, identitySource);
        // Update runs the filter check whether or not skipValidation is set, unlike add.
        if (identitySource.isLDAP()) {
            identitySourceLDAPDAO.checkFilters(identitySource);
        }
        if (publisher != null) {
            DomainObjectEvent event = new DomainObjectEvent((byte) 12,
                    "IdentitySource", identitySource.getGuid().toString(), System.currentTimeMillis());
            try {
            	publisher.broadcast(event);
            }
            catch (PublicationException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_IDENTITY_SOURCE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[] {identitySource.getGuid().getId()});
            }
        }
        log(AdminActionKey.UPDATE_IDENTITY_SOURCE, identitySource);
    }

    /**
     * Wraps a non-empty filter in parentheses when it does not already start with one: uid=1
     * becomes (uid=1), while (uid=1), an empty string and null come back unchanged.
     */
    private String getSearchFilter(String s) {
        if (s != null && !"".equals(s) && !s.startsWith("(")) {
            return "(" + s + ")";
        } else {
            return s;
        }
    }

    /**
     * Receives the stored state of the source. The check applies only when it had both a runtime
     * source and a realm; the DAO returns all administrative sources linked to that runtime
     * source, and a single entry equal to this source's GUID means the unlink would leave none.
     */
    private void validateRuntimeIdentitySourceUnlink(IdentitySource administrativeIdentitySource) throws InvalidArgumentException {
        if (administrativeIdentitySource.getRuntimeSource() != null && administrativeIdentitySource.getSecurityDomainGuid() != null) {
            Collection<GUID> allLinkedAdministrativeSources = identitySourceSQLDAO.getAllLinkedAdministrativeIdentitySources(administrativeIdentitySource.getRuntimeSource());

            if (!allLinkedAdministrativeSources.isEmpty() && allLinkedAdministrativeSources.size() == 1 
                    && allLinkedAdministrativeSources.contains(administrativeIdentitySource.getGuid())) {
                throw new InvalidArgumentException("IdentitySource-Update: Cannot unlink the one and only administrative identity source linked to the Global Catalog", 
                        "CANNOT_UNLINK_ADMIN_IS_FROM_RUNTIME_IS");
            } 
        }
    }

    /**
     * Receives the stored state; isRuntimeSourceInUse asks the SQL store whether any source still
     * refers to this one.
     */
    private void validateAdministrativeIdentitySourceSwitch(IdentitySource identitySource) throws InvalidArgumentException {
        if (identitySource.isRuntimeOnly() && identitySource.getSecurityDomainGuid() != null && isRuntimeSourceInUse(identitySource)) {
            throw new InvalidArgumentException("IdentitySource-Update: Global Catalog cannot become an administrative identity source. This is still being referenced by administrative identity source(s) and is linked to a realm", "RUNTIME_IDENTITY_SOURCE_IN_USE");
        }
    }

    /**
     * Receives the stored state; blocks an administrative-to-runtime switch only while a realm
     * link exists, so unlinking first allows the switch.
     */
    private void validateRuntimeIdentitySourceSwitch(IdentitySource identitySource) throws InvalidArgumentException {
        if (!identitySource.isRuntimeOnly() && identitySource.getSecurityDomainGuid() != null) {
            throw new InvalidArgumentException("IdentitySource-Update: an administrative identity source cannot become a runtime identity source while its linked to a realm", "ADMIN_IS_CANNOT_BECOME_RUNTIME_IS");
        }
    }

    private boolean isRuntimeSourceInUse(IdentitySource runtimeIdentitySource) {
        return identitySourceSQLDAO.isRuntimeIdentitySourceInUse(runtimeIdentitySource.getGuid());
    }

    public IdentitySource [] getIdentitySources () throws UnexpectedDataStoreException {
        return getIdentitySources(true);
    }

    /**
     * Callers with READ on the identity source resource get every stored source through the cache;
     * others get only the sources linked to their own root security domain, and an invalid or
     * missing domain yields an empty array rather than an error.
     */
    public IdentitySource [] getIdentitySources (boolean excludeRT) throws UnexpectedDataStoreException {
    	IdentitySource [] results = null; 
    	
    	byte    qualifier = (excludeRT ? (byte) 0 : (byte) 2);
        ResourceData resource = new ResourceData();
        resource.setAdminResource("IDENTITY_SOURCE");
        
        // if the caller has read access directly to the identity sources resource, then all of them are
        // given to them
        if (this.authz.checkAccess("READ", resource)) {
            return this.trustedGetIdentitySources (qualifier);
        }
        
        try {
            results = getIdentitySources (this.findRootSecurityDomainForAdmin (), qualifier);
        }
        catch (InvalidArgumentException iae) {
            results = new IdentitySource[0];
        }
        catch (DataNotFoundException dnfe) {
            results = new IdentitySource[0];
        }
        
        return results; 
    }

    /**
     * Returns null, not an exception, when the caller lacks READ on the identity source resource.
     */
    public IdentitySource getInternalIdentitySource () throws UnexpectedDataStoreException {
        ResourceData resource = new ResourceData();
        resource.setAdminResource("IDENTITY_SOURCE");

        if (this.authz.checkAccess("READ", resource)) {
            return this.trustedGetInternalIdentitySource();
        }

        return null;
    }

    /**
     * Scans all sources, runtime-only ones included, and returns the first one flagged internal,
     * or null when none is.
     */
    public IdentitySource trustedGetInternalIdentitySource () throws UnexpectedDataStoreException {
        IdentitySource results [] = this.trustedGetIdentitySources(false);

        for (IdentitySource identitySource : results) {
            if (identitySource.isInternal()) {
                return identitySource;
            }
        }

        return null;
    }

    /**
     * Defaults to administrative sources only.
     */
    public IdentitySource[] getIdentitySources(GUID securityDomainGuid) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException {
    	return getIdentitySources(securityDomainGuid, ADMIN_SRC);
    }

    public IdentitySource [] getIdentitySources (GUID securityDomainGuid, boolean excludeRT) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException {
    	byte qualifier = (excludeRT ? (byte) 0 : (byte) 2);
        return this.getIdentitySources (securityDomainGuid, qualifier);
    }

    /**
     * Lists the GUIDs of administrative sources whose runtime source equals the given GUID, after
     * confirming the given source is runtime-only. The scan goes through getIdentitySources(), so
     * it sees only sources visible to the caller; an empty array means no visible source refers to
     * it.
     */
    public GUID [] getRTIdentitySourceReferrals(GUID rtsourceGuid) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException {
        IdentitySource rtSource = trustedLookup(rtsourceGuid);
        if (!rtSource.isRuntimeOnly()) {
            throw new InvalidArgumentException("The specified identity source is not a runtime source.", "IDENTITY_SOURCE_NOT_A_RTSOURCE");
        }
        
        Collection<GUID> referrals = new ArrayList<GUID>();
        
        IdentitySource [] nonRTSrc = getIdentitySources();
        for (int i=0; i < nonRTSrc.length; i++) {
            if (rtsourceGuid.equals(nonRTSrc[i].getRuntimeSource())) {
                referrals.add(nonRTSrc[i].getGuid());
            }
        }
        
        return referrals.toArray(new GUID[referrals.size()]);
    }

    /**
     * Same visibility rule as getIdentitySources(boolean), but keeps only runtime-only sources.
     */
    public IdentitySource [] getRTIdentitySources() throws UnexpectedDataStoreException {
    	IdentitySource [] results = null; 
    	ResourceData resource = new ResourceData();
        resource.setAdminResource("IDENTITY_SOURCE");
        
        // if the caller has read access directly to the identity sources resource, then all of them are
        // given to them
        if (this.authz.checkAccess("READ", resource)) {
            return this.trustedGetIdentitySources ((byte) 1);
        }
        
        try {
            results = getIdentitySources(findRootSecurityDomainForAdmin(), RT_SRC);
        }
        catch (InvalidArgumentException iae) {
            results = new IdentitySource[0];
        }
        catch (DataNotFoundException dnfe) {
            results = new IdentitySource[0];
        }
        
        return results; 
    }

    public IdentitySource[] getRTIdentitySources(GUID securityDomainGuid) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException {
    	return getIdentitySources(securityDomainGuid, RT_SRC);
    }

    /**
     * Loads without checks, then rejects with InsufficientPrivilegeException when the caller lacks
     * general READ and the source is not in the caller's root domain.
     */
    public IdentitySource lookup (GUID identitySourceGuid) throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {
        IdentitySource result = trustedLookup(identitySourceGuid);
        lookupAccessCheck(result);
        return result;
    }

    /**
     * As lookup, and with validateBaseDN the principal and group base DNs of an LDAP source are
     * checked to exist in the directory.
     */
    public IdentitySource lookup (GUID identitySourceGuid, boolean validateBaseDN) throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException, InvalidArgumentException {
        IdentitySource result = lookup(identitySourceGuid);
        if (validateBaseDN) {
            validateBaseDN(result, false);
        }
        return result;
    }

    /**
     * Tests the connection of the identity source (LDAP or NIS) that this instance uses: the
     * connection held in its slot for the home instance.
     */
    public TestResult testIdentitySourceConnectionByInstance(IdentitySource identitySource) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        // The slot name is derived from the user pool name; null means the source has no
        // slot-backed connection, reported as IDENTITY_SOURCE_UNABLE_TO_CONNECT. Only the
        // connection info for the home instance is tested, and the single result of the
        // one-element test is returned.
        String slotName = slotAdministration.extractSlotName(identitySource.getUserPoolName());
        if (slotName == null) {
            throw new InvalidArgumentException("The identity source has no connection to test", "IDENTITY_SOURCE_UNABLE_TO_CONNECT",
                    new Object[] {identitySource.getName(), identitySource.getGuid().getTypedGuid()});
        }
        ConnectionInfo info = slotAdministration.lookupConnectionInfo(slotName, configService.getHomeInstanceID().getId());
        return slotAdministration.testConnection(new ConnectionInfo[] {info}, null, false)[0];
    }

    public void setSlotAdministration(SlotAdministration slotAdministration) {
        this.slotAdministration = slotAdministration;
    }

    public IdentitySource lookup (String alias) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException {
        IdentitySource result = trustedLookup(alias);
        lookupAccessCheck (result);
        return result;
    }

    /**
     * Only system or super admins may query; enabled means the flag is set and the referenced
     * schedule job can still be looked up.
     */
    public boolean isIdentitySourceSystemCleanupEnabled() throws InsufficientPrivilegeException, DataNotFoundException {
        this.checkISCleanupAccess(AdminActionKey.CLEANUP_IDENTITY_SOURCE);
        Map<String, Object> config = this.readIdentitySourceSystemConfig();
        return this.isIdentitySourceSystemCleanupEnabled(config);
    }

    private boolean isIdentitySourceSystemCleanupEnabled(Map<String, Object> config) {
        // The flag is unboxed from the config map; a lookup failure of any kind, such as a deleted
        // schedule job, counts as disabled.
        if ((Boolean)config.get (enableTag)) {
            try {
                this.lookupIdentitySourceSystemCleanupSchedule(config);
                return true;
            }
            catch (Exception e) {
                // catches Data not found, InsufficientPriv, etc...
                return false;
            }
        }
        return false;
    }

    /**
     * Reports a disabled cleanup as InvalidArgumentException, then looks up the schedule a second
     * time to return it.
     */
    public ScheduleJob lookupIdentitySourceSystemCleanupSchedule() throws InsufficientPrivilegeException, InvalidArgumentException, 
            UnexpectedDataStoreException, DataNotFoundException {
        this.checkISCleanupAccess(AdminActionKey.CLEANUP_IDENTITY_SOURCE);
        Map<String, Object> config = this.readIdentitySourceSystemConfig();
        if (!this.isIdentitySourceSystemCleanupEnabled(config)) {
            throw new InvalidArgumentException("IdentitySourceSystemCleanup is not enabled.", "IDENTITYSRC_SYSTEM_CLEANUP_DISABLED");
        }

        return this.lookupIdentitySourceSystemCleanupSchedule(config);
    }

    /**
     * A missing schedule id and a job the batch processor no longer knows both become
     * INVALID_GUID.
     */
    private ScheduleJob lookupIdentitySourceSystemCleanupSchedule(Map<String, Object> config) 
            throws InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException {
        String schedule = (String)config.get(scheduleTag);
        if (null == schedule) {
            throw new InvalidArgumentException("Invalid scheduleId referenced identity source system cleanup configuration.", "INVALID_GUID");
        }

        // The batch processor is resolved lazily from the component registry the first time a
        // cleanup method needs it.
        if (batchProcessor == null) {
            initBatchProcessor();
        }
        try {
            return this.batchProcessor.lookupScheduleJob(new IMSGUID(schedule));
        }
        catch (DataNotFoundException e) {
            throw new InvalidArgumentException("Invalid scheduleId referenced identity source system cleanup configuration.", "INVALID_GUID");
        }
    }

    /**
     * Does nothing when cleanup already counts as disabled; otherwise deletes the schedule job,
     * clears the flag and the schedule id, and writes the section back for the home instance.
     */
    public void disableIdentitySourceSystemCleanup()
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        this.checkISCleanupAccess(AdminActionKey.CLEANUP_IDENTITY_SOURCE);
        Map<String, Object> config = this.readIdentitySourceSystemConfig();
        if (this.isIdentitySourceSystemCleanupEnabled(config)) {
            // delete the schedule job and mark the cleanup as disabled
            GUID scheduleId = new IMSGUID((String)config.get(scheduleTag));
            if (batchProcessor == null) {
                initBatchProcessor();
            }
            batchProcessor.deleteScheduleJob(scheduleId,true);
            config.put(enableTag, Boolean.FALSE);
            config.put(scheduleTag, null);
            this.configService.setConfiguration(configService.getHomeInstanceID().getId(), config);
        }
    }

    /**
     * Creates or updates the single-run cleanup job and records it in configuration. Adding versus
     * updating follows isIdentitySourceSystemCleanupEnabled, so a set flag whose job can no longer
     * be found leads to adding a new job. A missing job name is replaced by a default.
     */
    public void updateIdentitySourceSystemSchedule(ScheduleJob schedule) 
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        this.checkISCleanupAccess(AdminActionKey.CLEANUP_IDENTITY_SOURCE);

        if (null == schedule) {
            throw new InvalidArgumentException("ScheduleJob required for IdentitySourceSystemCleanup.", "IDENTITYSRC_SYSTEM_CLEANUP_SCHED_REQD");
        }
        Map<String, Object> config = this.readIdentitySourceSystemConfig();
        boolean enabled = this.isIdentitySourceSystemCleanupEnabled(config);
        GUID schedId = null;
        try {
            schedule.setLastUpdatedBy(SecurityContext.getCurrentPrincipal().getName());
            schedule.setLastUpdatedOn(new java.util.Date());
            if (null == schedule.getName()) {
                schedule.setName("Identity source system cleanup schedule");
            }
            schedule.setSingleRun(true);
            if (batchProcessor == null) {
                initBatchProcessor();
            }
    
            if (!enabled) {
                schedId = batchProcessor.addScheduleJob(schedule);
                config.put(enableTag, Boolean.TRUE);
            }
            else {
                schedId = batchProcessor.updateScheduleJob(schedule);
            }
        }
        catch (BatchJobFailedException e) {
            // Batch failures surface as UnexpectedDataStoreException and the configuration is left
            // unwritten.
            throw new UnexpectedDataStoreException(e);
        }
        // The enabled flag (set only when adding) and the new schedule id are written together in
        // one setConfiguration call.
        config.put(scheduleTag, schedId.getId());
        this.configService.setConfiguration(configService.getHomeInstanceID().getId(), config);
    }

    /**
     * Non-LDAP sources pass. Each base DN that is set must resolve in the directory through
     * lookupDN, with forceFailover passed on; a null base DN is not checked.
     */
    private void validateBaseDN(IdentitySource is, boolean forceFailover) throws InvalidArgumentException {
        if (!is.isLDAP()) {
            return;
        }
        try {
            if (null != is.getPrincipalBaseDN() && !identitySourceLDAPDAO.lookupDN(is, is.getPrincipalBaseDN(), forceFailover)) {
                throw new InvalidArgumentException ("The specified user base DN does not exist", "IDENTITY_SOURCE_USER_BASEDN_NOTFOUND");
            }
            if (null != is.getGroupBaseDN() && !identitySourceLDAPDAO.lookupDN(is, is.getGroupBaseDN(), forceFailover)) {
                throw new InvalidArgumentException ("The specified group base DN does not exist", "IDENTITY_SOURCE_GROUP_BASEDN_NOTFOUND");
            }
        }
        catch (ConnectionManagerException e) {
            // Connection errors caused by a NamingException report the source name and typed GUID,
            // the GUID being null for a source not yet stored; other connection manager errors are
            // reported as a pool configuration error.
            if (e.getCause() instanceof NamingException) {
                throw new InvalidArgumentException ("Unable to connect to identity source "
                                                        + e.getCause (), "IDENTITY_SOURCE_UNABLE_TO_CONNECT", new Object[] {is.getName(), is.getGuid() == null ? null : is.getGuid().getTypedGuid()});
            }
            throw new InvalidArgumentException ("Unknown identity source "
                                                    + e.getCause (), "IDENTITY_SOURCE_POOL_RAR_CONFIG_ERROR");
        }
    }

    private Map<String, Object> readIdentitySourceSystemConfig() throws InsufficientPrivilegeException, DataNotFoundException {
        return this.configService.getConfiguration(this.configService.getHomeInstanceID().getId(), sectionTag);
    }

    /**
     * Allows only system or super admins; a refusal is audit-logged against the SYSTEM security
     * domain before InsufficientPrivilegeException is thrown.
     */
    private void checkISCleanupAccess(AdminActionKey actionKey) throws InsufficientPrivilegeException {
        if (!authz.isSystemOrSuperAdmin()) {
            DomainObjectDetails details = new SimpleDomainObjectDetails(DomainObjectType.SECURITY_DOMAIN, "SYSTEM", null, null);
            AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, details, null, new String[0]);
            throw new InsufficientPrivilegeException("Requested " + actionKey.toString() + " identity source system cleanupflag, action unauthorized", "INSUFFICIENT_PRIVILEGE", null);
        }
    }

    /**
     * Returns the cached source or rebuilds it on a miss, with no access check. The rebuild order
     * matters: load the row, inject principal and group attribute maps, attach the realm GUID, set
     * the read-only flag, and only then put the object in the cache.
     */
    public IdentitySource trustedLookup (GUID identitySourceGuid) throws DataNotFoundException, UnexpectedDataStoreException {
        IdentitySource result = null;
        
        if (identitySourceGuid == null) {
            String msg = "IdentitySource-Lookup : IdentitySource Guid is not specified";
            
            throw new DataNotFoundException (msg, "INSUFFICIENT_DATA");
        }

        try {
            // A miss is signalled by IMSCacheEntryNeedsRefreshException rather than a null return;
            // the -1 argument is passed to the cache manager as given.
            result = (IdentitySource) this.identitySourceCache.get(identitySourceGuid.getId(), -1);
        }
        catch(IMSCacheEntryNeedsRefreshException ce) {
            // If any step throws, cancel stays true and the finally block calls cancelUpdate for
            // the key before the exception propagates; a put happens only after a complete
            // rebuild.
            boolean cancel = true;

            try {
                result = identitySourceSQLDAO.lookup(identitySourceGuid);
                injectAttributeMappings(result);
                try {
                	// A source with no realm is still cached with a null realm GUID; only an
                	// invalid GUID turns into DataNotFoundException.
                	result.setSecurityDomainGuid(securityDomainAdmin.trustedGetDomainRelation(identitySourceGuid));
                }
                catch(InvalidArgumentException iex) {
                	String msg = "IdentitySource-Lookup : trustedGetDomainRelation has an invalid identitySourceGuid " + identitySourceGuid;
                	throw new DataNotFoundException(msg,"INVALID_ARGUMENT");
                }
                catch(DataNotFoundException dex) {
                    // It is not a failure when a SD is not found, the is might not be a part of a SD 
                	// or might be in an incosistent state.
                    String msg = "IdentitySource-Lookup : SecurityDomain linked to IdentitySource " + identitySourceGuid + 
                    		" was not found. Identitysource may not be linked to a security domain or may be in an"+
                       		" inconsisten state.";
                    if (TRACE_LOG.isEnabled(Level.INFO)) {
                    	TRACE_LOG.log(Level.INFO, msg);
                    }
                }
                
                // Read-only is the inverse of the configured read_write setting, so any failure
                // inside getReadWrite leaves the source read-only.
                boolean readWrite = this.getReadWrite(result);
                result.setReadOnly(!readWrite);
                
                identitySourceCache.put(identitySourceGuid.getId(), result);
                cancel = false;
            }
            finally {
                if(cancel) {
                    identitySourceCache.cancelUpdate(identitySourceGuid.getId());
                }
            }
        }
        
        return result;
    }
    
    /**
     * Works out whether writes are allowed. LDAP and NIS read a key built from the lowercased pool
     * name, e.g. pool Pool1 gives
     * ims.connection.manager.directory.connection_pool.pool1.read_write; external SQL reads the
     * PREFIX key; Local OS is always false and other SQL sources always true. The value is read
     * under the deployment id as the system principal and parsed with Boolean.valueOf, so a
     * missing value gives false.
     */
    private boolean getReadWrite(final IdentitySource is) {
    	PrivilegedExceptionAction<Boolean> action = 
    		new PrivilegedExceptionAction<Boolean>() {
    			public Boolean run() throws Exception {
                    String propertyName;

                    if (is.isLDAP() || is.isNIS()) {
        				propertyName = "ims.connection.manager.directory.connection_pool." + is.getUserPoolName().toLowerCase() + ".read_write";
    				}
                    else if (is.isExternalSQL()) {
        				// PREFIX already ends with '.'; the slot setting is stored under this key
        				// when the source is added.
        				propertyName = PREFIX + "read_write";
    				}
                    else if (is.isLocalIS()) {
    				    return false;
    				}
    				else if (is.isSQL()) {
    				    return true;
    				}
    				else {
                        // An unsupported type throws inside the action, and the catch below turns
                        // it, like every other failure, into false.
                        throw new InvalidArgumentException("Unsupported identity source: "+is.getName(),  "INVALID_ARGUMENT");
                    }

    				Map<String, Object> values = configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), propertyName);
    				return Boolean.valueOf((String)values.get(propertyName));
    			}
    		};
    		
    	try {
    		return SecurityContext.doAsSystem(action).booleanValue();
    	}
    	catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Resolves the domain alias to a GUID in the SQL store, then reuses the cached GUID lookup; a
     * null alias is rejected as InvalidArgumentException.
     */
    public IdentitySource trustedLookup(String alias) throws DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException {
        if (alias == null) {
            throw new InvalidArgumentException("Invalid domain/alias specified for identity source lookup", "INSUFFICIENT_DATA");
        }
        GUID guid = identitySourceSQLDAO.lookupByDomain(alias);
        return trustedLookup(guid);
    }
    
    public IdentitySource[] trustedGetIdentitySources () throws UnexpectedDataStoreException {
        return trustedGetIdentitySources (true);
    }

    public IdentitySource[] trustedGetIdentitySources (boolean excludeRT) {
        return trustedGetIdentitySources(excludeRT ? ADMIN_SRC : ALL_SRC);
    }
    
 
    /**
     * Returns the realm GUID from the cached source; a source without a realm raises
     * DataNotFoundException with DATA_NOT_FOUND_1.
     */
    public GUID trustedGetSecurityDomain(GUID identitySourceGuid) throws DataNotFoundException, UnexpectedDataStoreException {

        GUID isSD = trustedLookup(identitySourceGuid).getSecurityDomainGuid();

        // If not found, then throw exception
        if (isSD == null) {
            String msg = new String ("Identity Source Realm not found:"   + identitySourceGuid.getId());
            throw new DataNotFoundException (msg, "DATA_NOT_FOUND_1", new Object[] {identitySourceGuid});
        }
        return isSD;

    }
 
    /**
     * Check that a particular LDAP attribute exists. LDAP schema checks must
     * be enabled for this method to have any effect. non-LDAP identity
     * sources will always return <code>true</code>.
     *
     * @param identitySourceGuid identity source guid to use for the check
     * @param resourceType one of PRINCIPAL or GROUP
     * @param attrName LDAP attribute name to check
     * @return <code>true</code> iff the attribute exists (or schema checks are not enabled);
     *         <code>false</code> iff schema checks are enabled and the attribute is not
     *         found within the schema of identity source.
     */
    public boolean checkPhysicalAttribute(GUID identitySourceGuid, String resourceType, String attrName)
                throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException, UnexpectedDataStoreException {
        boolean valid = true;
        // The access-checked lookup is used, so a caller without visibility gets
        // InsufficientPrivilegeException before any schema check.
        IdentitySource is = lookup(identitySourceGuid);

        if (is.isLDAP() && is.isCheckSchema()) {
            valid = identitySourceLDAPDAO.checkPhysicalAttribute(is, resourceType, attrName);
        }
        return valid;
    }

    /**
     * Returns the directory's multi-valued flag for the attribute after an access-checked lookup;
     * any non-LDAP source is rejected with InvalidArgumentException.
     */
    public boolean isLDAPAttributeMultiValued(GUID identitySourceGuid, String attrName)
            throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException, UnexpectedDataStoreException
    {
        boolean multi = true;
        IdentitySource is = lookup(identitySourceGuid);

        if (is.isLDAP()) {
            multi = identitySourceLDAPDAO.isAttributeMultiValued(is, attrName);
        } else {
            throw new InvalidArgumentException("IDENTITY_SOURCE_NOT_LDAP", "Attribute schema lookup only valid for LDAP identity sources.");
        }
        return multi;
    }

    /**
     * Clears only identitySourceCache; cached security domain mappings are kept.
     */
    public void flushCaches() {
        identitySourceCache.flushAll();
    }
    
    /**
     * Lists the sources linked to a top-level security domain; a sub-domain GUID is rejected with
     * TOPLEVEL_SECURITY_DOMAIN_REQ. Callers who can read attribute definitions for the realm get
     * full cached objects, admins viewing their own root realm get reduced copies, and anyone else
     * gets an empty array through the InsufficientPrivilegeException catch.
     */
    private IdentitySource [] getIdentitySources(GUID securityDomainGuid, byte qualifier) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException {
        ArrayList<IdentitySource> results = new ArrayList<IdentitySource>();
        if (securityDomainGuid == null) {
            throw new InvalidArgumentException("Security Domain ID is null", "SECURITY_DOMAIN_SESSION_DOMAIN_ID_REQD");
        }
        GUID realmId = securityDomainAdmin.getSecurityDomainRootId(securityDomainGuid);
        if(!securityDomainGuid.equals(realmId)) {
            String msg = "SecurityDomain is not a top-level domain";
            SecurityDomain domain = securityDomainAdmin.trustedLookup(securityDomainGuid);
        	throw new InvalidArgumentException(msg, "TOPLEVEL_SECURITY_DOMAIN_REQ", new Object[] {domain.getKey().getTypedGuid(), domain.getName()});
        }
        
        try {
            boolean canViewFull = this.canViewFullAttributeDefinition(realmId);
            Collection<GUID> colls = securityDomainAdmin.trustedGetIdentitySources(realmId);
            if (!colls.isEmpty()) {
                // The collection is copied into an IMSGUID array, so every GUID it holds must be
                // an IMSGUID instance or the copy fails with ArrayStoreException.
                IMSGUID isGuids[] = colls.toArray(new IMSGUID[colls.size()]); 
                if (canViewFull) {
                    for (IMSGUID element : isGuids) {
                        IdentitySource is = trustedLookup(element);
                		switch (qualifier) {
                		// Qualifier filter: ADMIN_SRC drops runtime-only sources, RT_SRC keeps
                		// only them, and any other value keeps all.
                		case ADMIN_SRC:
                			if (!is.isRuntimeOnly()) {
                				results.add(is);
                			}
                			break;
                		case RT_SRC:
                			if (is.isRuntimeOnly()) {
                				results.add(is);
                			}
                			break;
                		default:
                			results.add(is);
                		}
                    }
                }
                else {
                    // Reduced view: a new object carrying only name, GUID, type, internal flag,
                    // base DNs and realm GUID and name, so mappings, connection settings and the
                    // read-only flag are not exposed to callers who cannot read attribute
                    // definitions.
                    IdentitySource minIdentSrc = null;
                    for (IMSGUID element : isGuids) {
                        IdentitySource value = trustedLookup(element);
                		switch (qualifier) {
                		case ADMIN_SRC:
                			if (!value.isRuntimeOnly()) {
                	            minIdentSrc = new IdentitySource();
                	            minIdentSrc.setName(value.getName());
                	            minIdentSrc.setGuid(value.getGuid());
                	            minIdentSrc.setSrcType(value.getSrcType());
                	            minIdentSrc.setInternal(value.isInternal());
                	            minIdentSrc.setPrincipalBaseDN(value.getPrincipalBaseDN());
                	            minIdentSrc.setGroupBaseDN(value.getGroupBaseDN());
                	            minIdentSrc.setSecurityDomainGuid(value.getSecurityDomainGuid());
                	            minIdentSrc.setSecurityDomainName(value.getSecurityDomainName());
                	            results.add(minIdentSrc);
                			}
                			break;
                		case RT_SRC:
                			if (value.isRuntimeOnly()) {
                	            minIdentSrc = new IdentitySource();
                	            minIdentSrc.setName(value.getName());
                	            minIdentSrc.setGuid(value.getGuid());
                	            minIdentSrc.setSrcType(value.getSrcType());
                	            minIdentSrc.setInternal(value.isInternal());
                	            minIdentSrc.setPrincipalBaseDN(value.getPrincipalBaseDN());
                	            minIdentSrc.setGroupBaseDN(value.getGroupBaseDN());
                	            minIdentSrc.setSecurityDomainGuid(value.getSecurityDomainGuid());
                	            minIdentSrc.setSecurityDomainName(value.getSecurityDomainName());
                	            results.add(minIdentSrc);
                			}
                			break;
                		default:
                            minIdentSrc = new IdentitySource();
                            minIdentSrc.setName(value.getName());
                            minIdentSrc.setGuid(value.getGuid());
                            minIdentSrc.setSrcType(value.getSrcType());
                            minIdentSrc.setInternal(value.isInternal());
                            minIdentSrc.setPrincipalBaseDN(value.getPrincipalBaseDN());
                            minIdentSrc.setGroupBaseDN(value.getGroupBaseDN());
                            minIdentSrc.setSecurityDomainGuid(value.getSecurityDomainGuid());
                            minIdentSrc.setSecurityDomainName(value.getSecurityDomainName());
                            results.add(minIdentSrc);
                		}
                    }
                }
            }
        }
        catch (InsufficientPrivilegeException ipe) {
            return new IdentitySource[0];
        }
        
        return results.toArray(new IdentitySource[results.size()]);
    }

    /**
     * Resolves the cached GUID array of every stored source, loading it from the SQL store on a
     * miss, then looks up each GUID and filters by qualifier. GUIDs are rebuilt as IMSGUID from
     * their id before caching, and a failed load cancels the pending cache update.
     */
    private IdentitySource [] trustedGetIdentitySources (byte qualifier) throws UnexpectedDataStoreException {
        ArrayList<IdentitySource> results = new ArrayList<IdentitySource>();
        
        GUID[] isGuids = null;
        try {
            isGuids = (GUID [])identitySourceCache.get(GET_IS_CACHE_KEY, -1);
        }
        catch (IMSCacheEntryNeedsRefreshException ce) {
            boolean cancel = true;
            
            try {
                IdentitySource dbresults [] = identitySourceSQLDAO.getIdentitySources();
                isGuids = new GUID[dbresults.length];
                for (int i = 0; i < dbresults.length; i++) {
                    isGuids[i] = new IMSGUID(dbresults[i].getGuid().getId());
                }
                identitySourceCache.put(GET_IS_CACHE_KEY, isGuids);
                cancel = false;
            }
            finally {
                if (cancel) {
                    identitySourceCache.cancelUpdate(GET_IS_CACHE_KEY);
                }
            }
        }
        
        // A GUID whose source has since disappeared raises DataNotFoundException in trustedLookup
        // and is skipped, so the result may be shorter than the cached array.
        if (isGuids != null) {
            for (GUID element : isGuids) {
            	try {
	                IdentitySource is = trustedLookup(element);
            		switch (qualifier) {
            		case ADMIN_SRC:
            			if (!is.isRuntimeOnly()) {
                            results.add(is);
            			}
            			break;
            		case RT_SRC:
            			if (is.isRuntimeOnly()) {
                            results.add(is);
            			}
            			break;
                    default:
                        results.add(is);
            		}
            	} catch (DataNotFoundException e) {
            		//do nothing.
            	}
            }
        }
        
        return results.toArray(new IdentitySource[results.size()]);
    }
    
    /**
     * The DAO clears every reference to the runtime source and returns the sources it changed;
     * each gets an update audit record pairing the runtime and the administrative source, and its
     * cache entry is flushed.
     */
    private void removeRTSourceRef(IdentitySource rtSrc) throws ConcurrentUpdateException {
        IdentitySource [] dereferencedIS = identitySourceSQLDAO.removeRuntimeSourceReferences(rtSrc);
        for (IdentitySource identitySource : dereferencedIS) {
            this.log(AdminActionKey.UPDATE_IDENTITY_SOURCE, rtSrc, identitySource);
            identitySourceCache.flushEntry(identitySource.getGuid().getId());
        }
    }
    
    /**
     * Creates one mapping per core attribute for a newly added source: the source's own core
     * mapping when given, otherwise the attribute name itself, e.g. a core attribute named email
     * with no mapping gets the physical name email.
     */
    private void addAttributeMappings (IdentitySource is) throws InsufficientPrivilegeException, InvalidArgumentException
    {
        AttributeDefinition defs[] = attrDefAdmin.trustedGetCoreAttributes();

        for (AttributeDefinition element : defs) {
            this.setMapping(is, element);
        }
    }

    private void setMapping(IdentitySource is, AttributeDefinition def) throws InsufficientPrivilegeException, InvalidArgumentException {
        try {
            String physical = is.getCoreMapping(def.getDomainObjectType (), def.getName());

            if (physical != null) {
                attrDefAdmin.trustedAddMapping(def, is, physical);
            } else {
                attrDefAdmin.trustedAddMapping(def, is, def.getName());
            }

            return;
        }
        catch (DataNotFoundException dex) {
            // DataNotFoundException from the mapping service reaches the caller as
            // InvalidArgumentException with the same message, key and parameters.
            throw new InvalidArgumentException (dex.getMessage (), dex.getMessageKey (), dex.getParameters ());
        }
        catch (InvalidArgumentException iex) {
            throw new InvalidArgumentException (iex.getMessage (), iex.getMessageKey (), iex.getParameters ());
        }
    }

    /**
     * Diffs core mappings between the stored and the new source per core attribute: none before
     * and one now adds it, one before and none now deletes it, a change beyond letter case
     * replaces it through addMapping, and a case-only change (Mail to mail) or none on both sides
     * leaves it alone. These calls use the access-checked addMapping and deleteMapping.
     */
    private void updateAttributeMappings (IdentitySource origIdentSrc, IdentitySource deltaIdentSrc)
                                            throws InsufficientPrivilegeException
                                            , DataNotFoundException
                                            , InvalidArgumentException {
        AttributeDefinition [] def = attrDefAdmin.trustedGetCoreAttributes();
        String origPhys;
        String deltaPhys;

        for (AttributeDefinition element : def) {
            origPhys = origIdentSrc.getCoreMapping (element.getDomainObjectType (), element.getName());
            deltaPhys = deltaIdentSrc.getCoreMapping (element.getDomainObjectType (), element.getName());

            if (null == origPhys) {
                if (null == deltaPhys) {
                    // if both are null, do nothing
                }
                else {
                    // orig is null, but not delta
                    this.attrDefAdmin.addMapping(element.getGuid (), deltaIdentSrc.getGuid (), deltaPhys);
                }
            }
            else if (null == deltaPhys) {
                this.attrDefAdmin.deleteMapping(element.getGuid(), deltaIdentSrc.getGuid());
            }
            else if (!origPhys.equalsIgnoreCase(deltaPhys)) {
                this.attrDefAdmin.addMapping(element.getGuid(), deltaIdentSrc.getGuid(), deltaPhys);
            }
        }
    }

    /**
     * Finds the top of the caller's security domain tree: the caller's domain from the principal
     * record, then its root. A missing root becomes UnexpectedDataStoreException, while a missing
     * principal propagates as DataNotFoundException.
     */
    private GUID findRootSecurityDomainForAdmin() throws DataNotFoundException, UnexpectedDataStoreException {
        RSAPrincipal caller  = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        GUID callerDomain = this.principalAdmin.trustedLookup(caller.getGuid()).getSecurityDomain();

        try {
            return this.securityDomainAdmin.getSecurityDomainRootId(callerDomain);
        }
        catch (DataNotFoundException dnfe) {
            String msg = "Failed to find root for visible security domain";
            throw new UnexpectedDataStoreException(msg);
        }
    }
    
    /**
     * Active Directory sources must name the global, domain local or universal group type
     * constant, compared without case; a null type is rejected too. Other source types are not
     * checked.
     */
    private void validateDefaultGroupValue(IdentitySource is) throws InvalidArgumentException {
        if (!is.isAD()) {
            return;
        }
        if ((is.getDefaultADGroupType () == null)
            || (!is.getDefaultADGroupType () .equalsIgnoreCase (Group.ADS_GROUP_TYPE_GLOBAL_GROUP))
                && (!is.getDefaultADGroupType ().equalsIgnoreCase (Group.ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP))
                && (!is.getDefaultADGroupType ().equalsIgnoreCase (Group.ADS_GROUP_TYPE_UNIVERSAL_GROUP))) {
            throw new InvalidArgumentException ("The specified default active directory group type is invalid", "IDENTITY_SOURCE_INVALID_ADGROUP_TYPE");
        }
    }

    /**
     * Audit logging is mandatory here: a false return from logAdminEvent aborts the caller with
     * AuditLogFailureException.
     */
    private void log(AdminActionKey actionKey, IdentitySource is) {
        if (!IdentitySourceAdministrationImpl.AUDIT_LOG.logAdminEvent(actionKey, is.getDomainObjectDetails(), new String[0])) {
            throw new AuditLogFailureException();
        }
    }

    private void log(AdminActionKey actionKey, IdentitySource rtSrc, IdentitySource adminSrc) {
        if (!IdentitySourceAdministrationImpl.AUDIT_LOG.logAdminEvent(actionKey, rtSrc.getDomainObjectDetails(), adminSrc.getDomainObjectDetails(), new String[0])) {
            throw new AuditLogFailureException();
        }
    }
    
    /**
     * Checks the action against the identity source admin resource as a whole, not the specific
     * source; a refusal is audit-logged as failed with the source's details before throwing.
     * Returns true only when allowed.
     */
    private boolean checkAccess(String action, IdentitySource identitySource, AdminActionKey actionKey) throws InsufficientPrivilegeException {
        ResourceData resource = new ResourceData();

        resource.setAdminResource("IDENTITY_SOURCE");

//      Check access to the identity source resource
        if (!this.authz.checkAccess(action, resource)) {
            AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, identitySource.getDomainObjectDetails(), null, new String[0]);
            throw new InsufficientPrivilegeException("Requested " + action + " identity source action unauthorized", "INSUFFICIENT_PRIVILEGE", null);
        }

        return true;
    }

    /**
     * Returns true when the caller may read attribute definitions in the domain, giving the full
     * view. Returns false only for an admin whose root domain is this domain, giving the reduced
     * view; other callers get InsufficientPrivilegeException, and a caller with no principal
     * record or domain gets SystemException.
     */
    private boolean canViewFullAttributeDefinition(GUID secDomId) throws InsufficientPrivilegeException {
    	ResourceData resourceData = new ResourceData();
    	resourceData.setAdminResource("ATTRIBUTE");
    	resourceData.setSecurityDomain(secDomId);

    	boolean canView = this.authz.checkAccess("READ", resourceData);
		if(!canView) {
			//either the user does not have an admin role or security domain is not the highest level one
			//If the user is an admin and the security domain is the caller's highest level one then only
			//the reduced identity source object is returned.
			RSAPrincipal caller  = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
			try {
				if(!this.authz.isAdmin() || !secDomId.equals(this.findRootSecurityDomainForAdmin())) {
					throw new InsufficientPrivilegeException(caller.getName() + " does not have any administrative roles");
				}
			}
			catch(DataNotFoundException dnfe) {
				throw new SystemException(caller.getName()+ " does not exist or is not associated with a security domain", dnfe);
			}
		}
		return canView;
	}
    
    /**
     * A missing core attribute mapping surfaces from either injector as DataNotFoundException and
     * is reported as UnexpectedDataStoreException with key COREMGT_NO_ATTRIBUTE_MAPPING.
     */
    private void injectAttributeMappings(IdentitySource source) throws UnexpectedDataStoreException {
        try {
            this.injectPrincipalMap(source);
            this.injectGroupMap(source);
        }
        catch (DataNotFoundException dex) {
            throw new UnexpectedDataStoreException ("COREMGT_NO_ATTRIBUTE_MAPPING", dex);
        }
    }
    
    /**
     * Builds the principal attribute maps for a source: logical-to-physical and reverse, intrinsic
     * subsets, core logical and physical names, and for each non-core physical name a sample value
     * whose class records its data type.
     */
    private void injectPrincipalMap(IdentitySource source) throws DataNotFoundException {
        Map<String, String> forward = new HashMap<String, String>();
        Map<String, String> reverse = new HashMap<String, String>();
        Map<String, Object> physicalType = new HashMap<String, Object>();
        Map<String, String> intrinsic = new HashMap<String, String>();
        Map<String, String> intrinsicRev = new HashMap<String, String>();
        Set<String> coreL = new HashSet<String>();
        Set<String> coreP = new HashSet<String>();
        AttributeDefinition [] c = null;

        AttributeDefinition [] attrs = attrDefAdmin.trustedGetAttributesForIdentitySource(source.getGuid(), "PRINCIPAL", true);
        // Internal sources also map the intrinsic attributes of their security domain, appended
        // after the regular ones in one array.
        if (source.isInternal()){
            AttributeDefinition [] intrinsicAttrs = attrDefAdmin.trustedGetIntrinsicAttributes(source.getSecurityDomainGuid ());
            if(intrinsicAttrs != null){
                c= new AttributeDefinition[attrs.length+intrinsicAttrs.length];
                System.arraycopy(attrs, 0, c, 0, attrs.length);
                System.arraycopy(intrinsicAttrs, 0, c, attrs.length, intrinsicAttrs.length);
                attrs = c;
            }
        }

        for (int i = 0; i < attrs.length; i++) {
            String logical = attrs[i].getName ();
            String physical = null;
            try {
                physical = attrDefAdmin.trustedLookupMapping(attrs[i].getGuid(), source.getGuid ());
            }
            catch (DataNotFoundException dnf) {
                // A non-core attribute without a mapping is skipped with a warning audit event; a
                // core attribute without one aborts the whole load.
                if (!attrs[i].isCoreAttribute())  {
                    IdentitySourceAdministrationImpl.AUDIT_LOG.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.WARN, ReasonKey.CONFIG_VALUE_NOT_DEFINED, new String[] {"COREMGT_NO_ATTRIBUTE_MAPPING", attrs[i].getGuid().toString(), source.getGuid().toString()});
                }
                else {
                    throw dnf;
                }

                continue;
            }

            // Physical names of non-SQL sources are lowercased, so the maps built here use
            // lowercase keys, e.g. mail for Mail; SQL names keep their case.
            if (!source.isSQL()) {
                physical = physical.toLowerCase();
            }

            forward.put (logical, physical);
            reverse.put (physical, logical);
            if (attrs[i].isIntrinsic()) {
                intrinsic.put(logical, physical);
                intrinsicRev.put(physical, logical);
            }
            if (attrs[i].isCoreAttribute())  {
                // The core mapping is set from a second lookup, so it keeps the stored case rather
                // than the lowercased value used in the maps.
                source.setCoreMapping (attrs[i].getDomainObjectType (), attrs[i].getName (), attrDefAdmin.trustedLookupMapping(attrs[i].getGuid (), source.getGuid ()));
                coreL.add(logical);
                coreP.add(physical);
            }
            if (!attrs[i].isCoreAttribute()) {
                // The data type code selects the sample object: Date, Integer, Float or Boolean
                // for the four codes tested, and an empty String otherwise.
                if (attrs[i].getDataType() == '\u01f8')  {
                    physicalType.put(physical, new java.util.Date());
                }
                else if (attrs[i].getDataType() == '\u01f5')  {
                    physicalType.put(physical, new Integer(0));
                }
                else if (attrs[i].getDataType() == '\u01f6')  {
                    physicalType.put(physical, new Float(0));
                }
                else if (attrs[i].getDataType() == '\u01f4')  {
                    physicalType.put(physical, Boolean.FALSE);
                }
                else {
                    physicalType.put(physical, new String());
                } 
            }
        }

        source.setPrincipalMappings (forward);
        source.setPrincipalReverseMappings (reverse);
        source.setPrincipalTypes(physicalType);
        source.setPrincipalCoreLogical(coreL);
        source.setIsPrincipalCorePhysical(coreP);
        source.setPrincipalIntrinsicMappings(intrinsic);
        source.setPrincipalIntrinsicReverseMappings(intrinsicRev);
    }
    
    /**
     * Builds the group attribute maps the same way as injectPrincipalMap, without intrinsic
     * attributes or a core logical set; here the core mapping receives the already lowercased
     * physical name.
     */
    private void injectGroupMap (IdentitySource source) throws DataNotFoundException {
        AttributeDefinition attrs[] = attrDefAdmin.trustedGetAttributesForIdentitySource(source.getGuid(), "GROUP", true);
        Map<String, String> mappings = new HashMap<String, String>();
        Map<String, String> reverse = new HashMap<String,String>();
        Set<String> isCorePhysical = new HashSet<String>();
        Map<String, Object> physicalType = new HashMap<String, Object>();

        for (int i=0; i < attrs.length; i++){
            String logical = attrs[i].getName ();
            String physical = null;

            try {
                physical = attrDefAdmin.trustedLookupMapping(attrs[i].getGuid (), source.getGuid());
            }
            catch (DataNotFoundException dnf) {
                if (!attrs[i].isCoreAttribute())  {
                    IdentitySourceAdministrationImpl.AUDIT_LOG.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.WARN, ReasonKey.CONFIG_VALUE_NOT_DEFINED, new String[] {"COREMGT_NO_ATTRIBUTE_MAPPING", attrs[i].getGuid().toString(), source.getGuid().toString()});
                }
                else {
                    throw dnf;
                }

                continue;
            }

            if(!source.isSQL()){
                physical = physical.toLowerCase();
            }

            if(attrs[i].isCoreAttribute()){
                source.setCoreMapping(attrs[i].getDomainObjectType (), logical, physical);
                isCorePhysical.add(physical);
            }
            if (!attrs[i].isCoreAttribute()){            
                if(attrs[i].getDataType()=='\u01f8'){
                    physicalType.put(physical, new java.util.Date());
                }else if( attrs[i].getDataType()=='\u01f5'){
                    physicalType.put(physical, new Integer(0));
                }else if( attrs[i].getDataType()=='\u01f6'){
                    physicalType.put(physical, new Float(0.0));
                }else if( attrs[i].getDataType()=='\u01f4'){
                    physicalType.put(physical, Boolean.FALSE);
                }else{
                    physicalType.put(physical, new String(""));
                } 
            }

            mappings.put(logical, physical);
            reverse.put(physical, logical);
        }

        source.setGroupMappings (mappings);
        source.setGroupReverseMappings (reverse);
        source.setIsGroupCorePhysical(isCorePhysical);
        source.setGroupTypes(physicalType);
    }
    
    /**
     * Asks the LDAP DAO which administrative LDAP source holds the DN and returns its GUID.
     */
    public GUID trustedGetIdentitySourceWithDN(DNGUID dn) throws DataNotFoundException, UnexpectedDataStoreException {
        Collection<IdentitySource> isls = fetchAllLdapIS();
        IdentitySource[] newIS = isls.toArray(new IdentitySource[0]);
        return this.identitySourceLDAPDAO.getIdentitySourceWithDN(newIS, dn).getGuid();
    }
    
    /**
     * Returns the first administrative NIS source found; add relies on the DataNotFoundException
     * thrown when there is none.
     */
    public GUID trustedGetNISIdentitySource() throws DataNotFoundException, UnexpectedDataStoreException {
        IdentitySource[] allIdentitySources = trustedGetIdentitySources (ADMIN_SRC);

        for (IdentitySource identitySource : allIdentitySources) {
            if (identitySource.isNIS()) {
                return identitySource.getGuid();
            }
        }

        throw new DataNotFoundException("NIS Identity Source not found.", "DATA_NOT_FOUND_1");
    }

    /**
     * Same scan as for NIS, matching Local OS sources; add and update treat the exception as the
     * all-clear.
     */
    public GUID trustedGetLocalOSIdentitySource() throws DataNotFoundException, UnexpectedDataStoreException {
        IdentitySource[] allIdentitySources = trustedGetIdentitySources (ADMIN_SRC);

        for (IdentitySource identitySource : allIdentitySources) {
            if (identitySource.isLocalIS()) {
                return identitySource.getGuid();
            }
        }

        throw new DataNotFoundException("Local OS Identity Source not found.", "DATA_NOT_FOUND_1");
    }

    /**
     * Returns the first administrative LDAP source, other than the one being edited, whose user or
     * group base DN equals the given DN or is related to it through DN.contains, and whose domain
     * name matches ignoring case. A new source has no GUID yet, so it is compared with every LDAP
     * source.
     */
    private IdentitySource findISWithBaseDN(IdentitySource identitySource, String dn) throws UnexpectedDataStoreException {
        IdentitySource is;
        
        DN parsedDN = new DN(dn);
        String domain = identitySource.getDomainName();
        
        for (Iterator<IdentitySource> iterator = fetchAllLdapIS().iterator(); iterator.hasNext();) {
            is = iterator.next();
            
            // ignore self when editing
            if (identitySource.getGuid() == null || !identitySource.getGuid().equals(is.getGuid())) {
                DN principalBaseDN = new DN(is.getPrincipalBaseDN());
                DN groupBaseDN = new DN(is.getGroupBaseDN());

                if(parsedDN.equals(principalBaseDN) || parsedDN.contains(principalBaseDN) || parsedDN.equals(groupBaseDN)
                        || parsedDN.contains(groupBaseDN)) {
                    if(!StringUtils.equalsIgnoreCase(is.getDomainName(), domain)) {
                        // different domain, no conflict
                        continue;
                    }
                    return is;
                }
            }
        }
        return null;
    }

    /**
     * Administrative sources only: runtime-only LDAP sources are never returned, so base DN
     * overlap checks ignore them.
     */
    private Collection<IdentitySource> fetchAllLdapIS() throws UnexpectedDataStoreException {
        ArrayList<IdentitySource> ldapISs = new ArrayList<IdentitySource>();
        
        IdentitySource[] allIdentitySources = this.trustedGetIdentitySources(ADMIN_SRC);

        for (IdentitySource element : allIdentitySources) {
            if (element.isLDAP()) {
                ldapISs.add(element);
            }
        }
        return ldapISs;
    }

    /**
     * LDAP only: a group RDN, when set, must be cn, and a principal RDN must be cn or uid,
     * ignoring case; null values pass.
     */
    private void validateRDN(IdentitySource is) throws InvalidArgumentException {
        if (!is.isLDAP()) {
            return;
        }

        if (is.getGroupMapRDN() != null && !is.getGroupMapRDN().equalsIgnoreCase("cn")) {
            throw new InvalidArgumentException ("The specified group RDN is invalid", "INVALID_GROUP_RDN", new Object[] {is.getGroupMapRDN()});
        }
        if (is.getPrincipalMapRDN() != null && !is.getPrincipalMapRDN().equalsIgnoreCase("cn") &&
                !is.getPrincipalMapRDN().equalsIgnoreCase("uid")) {
            throw new InvalidArgumentException ("The specified principal RDN is invalid", "INVALID_PRINCIPAL_RDN", new Object[] {is.getPrincipalMapRDN()});
        }
    }
    
    /**
     * Returns null instead of throwing when the caller lacks READ.
     */
    public String getIdentitySourceUrl(GUID identitySourceGuid) throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException {
        ResourceData resource = new ResourceData();

        resource.setAdminResource("IDENTITY_SOURCE");

        if(!authz.checkAccess("READ", resource)){
            return null;
        }

        return this.trustedGetIdentitySourceUrl(identitySourceGuid);
    }

    public String trustedGetIdentitySourceUrl(GUID identitySourceGuid) throws DataNotFoundException, UnexpectedDataStoreException {
        String url = null;
        IdentitySource is = trustedLookup(identitySourceGuid);

        url = this.identitySourceLDAPDAO.getURL(is);

        return url;
    }
    
    public String getExternalIdentifierForDN(IdentitySource is, String dn) throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException {
        return this.identitySourceLDAPDAO.getExternalIdentifierForDN(is, dn);
    }

    public void setConfigService (ConfigurationService configService) {
        this.configService = configService;
    }

    public void setPublisher (Publisher p) {
    	publisher = p;
    }

    /**
     * Get the GUID for the internal identity source.
     * 
     * @return GUID of the internal identity source
     */
    public GUID getInternalIdentitySourceGuid() {
        return identitySourceSQLDAO.getInternalIdentitySourceGuid();
    }
    
    /**
     * Tries to open and immediately close a JDBC connection with the given credentials. Driver and
     * URL come from DatabaseMetadata for the type code; driver loading and connection failures
     * become InvalidArgumentException, while a close failure is only traced as a warning. The info
     * trace lists the user but not the password.
     */
    public void testDBConnection(int type, String host, int port, String instance, String user, String password) throws InvalidArgumentException {
        String driver = DatabaseMetadata.getJdbcDriver(type);
        DatabaseConnectionParameters dbParams = DatabaseMetadata.getConnectionParameters(type, host, Integer
                .toString(port), instance, null);

        if (TRACE_LOG.isEnabled(Level.INFO)) {
            TRACE_LOG.log(Level.INFO, "Testing connection to external database, host: " + host + ", port: " + 
                    port + ", instance: " + instance + ", type: " + type + ", driver: " + driver + ", user: " + user);
        }

        try {
            Class.forName(driver);
        }
        catch (Exception e) {
			TRACE_LOG.log(Level.ERROR, "JDBC driver error", e);
            throw new InvalidArgumentException("Error loading JDBC driver: " + e.getMessage(), "UNABLE_TO_LOAD_DRIVER", new Object[] { driver });
        }

        String url = dbParams.getURL();
        Properties properties = dbParams.getProperties();
        // Credentials are added to the properties returned by the connection parameters before
        // connecting.
        properties.setProperty("user", user);
        properties.setProperty("password", password);
        
        Connection conn = null;

        try {
            conn = DriverManager.getConnection(url, properties);
        }
        catch (Exception e) {
			TRACE_LOG.log(Level.ERROR, "Unable to connect to external database", e);

            throw new InvalidArgumentException("Error getting database connection: " + e.getMessage(), 
                    "UNABLE_TO_CONNECT_TO_EXTERNAL_DB", new Object[] { url, user });
        }

        try {
            conn.close();
        }
        catch (SQLException e) {
			TRACE_LOG.log(Level.WARN, "Error closing external database test connection", e);
        }
    }

    public SecurityDomainMappingDTO getMappedSecurityDomainDTO(GUID idSrcGuid, String principalDn)
            throws InvalidArgumentException, DataNotFoundException {
        IdentitySource identitySource = trustedLookup(idSrcGuid);        
        
        return getMappedSecurityDomainDTO(identitySource, principalDn);
    }

    /**
     * Returns the mapped domain for the principal's OU or, when no mapping exists, a DTO carrying
     * only the source's realm GUID.
     */
    public SecurityDomainMappingDTO getMappedSecurityDomainDTO(IdentitySource identitySource, String principalDn) throws InvalidArgumentException {
        SecDomainMappingDTO dto = getSecurityDomainMapping(identitySource, principalDn);
        SecurityDomainMappingDTO returnDTO = null;
        if(dto==null){
        	returnDTO = new SecurityDomainMappingDTO();
        	returnDTO.setSecDomainGuid(identitySource.getSecurityDomainGuid().getTypedGuid());
        }else{
        	returnDTO = convertSDMapping(dto);
        }
        
        return returnDTO;
    }

    /**
     * For other types an unmapped OU falls back to the realm, and non-LDAP types are rejected by
     * getSecurityDomainMapping.
     */
    public GUID getMappedSecurityDomain(IdentitySource identitySource, String principalDn) throws InvalidArgumentException {
        // NIS and Local OS sources have no security domain mappings
        if (identitySource.isNIS() || identitySource.isLocalIS()) {
            return identitySource.getSecurityDomainGuid();
        }

        SecDomainMappingDTO dto = getSecurityDomainMapping(identitySource, principalDn);
        if(dto==null){
        	return identitySource.getSecurityDomainGuid();
        }else{
        	return dto.getSecDomainGuid();
        }
    }

    /**
     * Finds the mapping for the OU directly above the principal. The parent DN must equal the
     * source's user base DN or be reported by the base DN's contains method. For an OU below the
     * base, the leading RDNs not part of the base form the key, e.g. cn=u1,ou=east,ou=sales,o=corp
     * with base o=corp gives ou=east,ou=sales and cache key guid-id:ou=east,ou=sales.
     */
    private SecDomainMappingDTO getSecurityDomainMapping(IdentitySource identitySource, String principalDn) throws InvalidArgumentException {
        if (!identitySource.isLDAP()) {
            throw new InvalidArgumentException("getMappedSecurityDomain Mappings only applicable to LDAP", "IDENTITY_SOURCE_NOT_LDAP");
        }
        DN searchOuDn;
        try {
            searchOuDn = new DN(principalDn).getParent();
        }
        catch (UnexpectedDataStoreException ex) {
            // A malformed principal DN is reported as INVALID_PRINCIPAL_RDN with the DN and the
            // source name.
            throw new InvalidArgumentException("The Principal Dn: " + principalDn.toLowerCase() + " is not well formed", "INVALID_PRINCIPAL_RDN", new Object[] {principalDn, identitySource.getName()});
        }

        DN searchOuRdn;
        String cacheKey;
        DN isPrincipalBaseDn = new DN(identitySource.getPrincipalBaseDN());

        if (searchOuDn.equals(isPrincipalBaseDn)) {
            searchOuRdn = isPrincipalBaseDn;
            cacheKey = identitySource.getGuid().getId() + ":"+searchOuRdn.toString();
        }
        else if (isPrincipalBaseDn.contains(searchOuDn)) {
            RDNList rdns = searchOuDn.getRDNs();
            // Number of RDNs beyond the base: 3 in the parent minus 1 in the base gives 2, so the
            // RDNs at indexes 0 and 1 are joined.
            int searchOuRdnSize = rdns.size() - isPrincipalBaseDn.getRDNs().size();
            StringBuilder sbCacheKey = new StringBuilder(identitySource.getGuid().getId());
            sbCacheKey.append(':').append(rdns.get(0).toString());
            StringBuilder sbSearchOuRdn = new StringBuilder(rdns.get(0).toString());
            for(int i=1;i<searchOuRdnSize;i++){
            	String rdn = rdns.get(i).toString();
            	sbSearchOuRdn.append(',').append(rdn);
            	sbCacheKey.append(',').append(rdn);
            }
            searchOuRdn = new DN(sbSearchOuRdn.toString());
            cacheKey = sbCacheKey.toString();
        }
        else {
            throw new InvalidArgumentException("Invalid DN for the principal", "PRINCIPAL_DN_DOESNT_MAP_TO_REALM_IDENTITYSRCS");
        }

        // The DAO result, possibly null when no mapping exists, is cached in a group named by the
        // source GUID so base DN and mapping updates can flush it together.
        try {
            return (SecDomainMappingDTO)this.secDomainMappingCache.get(cacheKey);
        }
        catch (IMSCacheEntryNeedsRefreshException e) {
            boolean cancel = true;

            try {
                SecDomainMappingDTO result = identitySourceSQLDAO.getMappedSecurityDomain(identitySource, searchOuRdn);
                String[] cacheGroups = new String[] { identitySource.getGuid().getId() };
                this.secDomainMappingCache.put(cacheKey, result, cacheGroups);
                cancel = false;

                return result;
            }
            finally {
                if (cancel) {
                    this.secDomainMappingCache.cancelUpdate(cacheKey);
                }
            }
        }
    }

    /**
     * Lists all stored mappings of an LDAP source as DTOs with typed realm GUID strings; no access
     * check is made.
     */
    public SecurityDomainMappingDTO[] getSecurityDomainMappings(GUID idSrcGuid) throws InvalidArgumentException, DataNotFoundException {
        IdentitySource identitySource = trustedLookup(idSrcGuid);
        if (!identitySource.isLDAP()) {
            throw new InvalidArgumentException("UpdateSecurityDomain Mappings only applicable to LDAP", "IDENTITY_SOURCE_NOT_LDAP");
        }
        List<SecDomainMappingDTO> list = identitySourceSQLDAO.getSecurityDomainMappings(idSrcGuid);
        List<SecurityDomainMappingDTO> returnList = new ArrayList<SecurityDomainMappingDTO>();
        for (SecDomainMappingDTO dto : list) {
			SecurityDomainMappingDTO returnedDTO = convertSDMapping(dto);
			returnList.add(returnedDTO);
		}

        return returnList.toArray(new SecurityDomainMappingDTO[returnList.size()]);
    }

	private SecurityDomainMappingDTO convertSDMapping(SecDomainMappingDTO dto) {
		SecurityDomainMappingDTO returnDto = new SecurityDomainMappingDTO();
        returnDto.setRdnString(dto.getRdnString());
        returnDto.setSecDomainGuid(dto.getSecDomainGuid().getTypedGuid());
		return returnDto;
	}

    /**
     * Requires MANAGE on the mapping resource scoped to this source and its realm. A refusal is
     * audit-logged as a warning; if that log write fails, AuditLogFailureException replaces the
     * privilege exception.
     */
    private void checkAccessUpdateSecurityDomainMappings(IdentitySource identitySource) 
        throws InsufficientPrivilegeException, UnexpectedDataStoreException
    {
        ResourceData resource = new ResourceData();
        resource.setAdminResource("SECURITY_DOMAIN_MAPPINGS");
        resource.setIdentitySource(identitySource.getGuid());
        resource.setSecurityDomain(identitySource.getSecurityDomainGuid());

        if (!authz.checkAccess("MANAGE", resource)) {
            if (!IdentitySourceAdministrationImpl.AUDIT_LOG.logAdminEvent(AdminActionKey.MANAGE_SECURITY_DOMAIN_MAPPINGS, 
                    Result.WARN, ReasonKey.INSUFFICIENT_PRIVILEGE, identitySource.getDomainObjectDetails(), null, new String[0]))
            {
                throw new AuditLogFailureException();
            }
            String msg = "Insufficient privileges to add Security Domain Mappings for Identity Source";
            throw new InsufficientPrivilegeException(msg, "INSUFFICIENT_PRIVILEGE", null);
        }
    }

    /**
     * Replaces the OU-to-security-domain mappings of an LDAP or NIS source. Each entry is
     * normalized for LDAP, reduced to an RDN relative to the user base DN, checked against the
     * source's realm and for duplicates, then the whole set is written at once and the source's
     * cached mappings are flushed.
     */
    public void updateSecurityDomainMappings(GUID identitySourceGuid, SecurityDomainMappingDTO[] securityDomainMappings)
        throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException 
    {
        IdentitySource identitySource = lookup(identitySourceGuid);
        SecDomainMappingDTO[] secDomainMappingDTOList = null;
        if (!identitySource.isLDAP() && !identitySource.isNIS()) {
            throw new InvalidArgumentException("UpdateSecurityDomain Mappings only applicable to LDAP", "IDENTITY_SOURCE_NOT_LDAP");
        }
        checkAccessUpdateSecurityDomainMappings(identitySource);
        //
        // Convert Securty domain Guid from string to GUID type
        //
        secDomainMappingDTOList = new SecDomainMappingDTO[securityDomainMappings.length];
        int i = 0;
        HashMap<String, Boolean> uniqueRdnMappings = new HashMap<String, Boolean>();
        String isPrincipalBaseDn = identitySource.getPrincipalBaseDN();
        if(identitySource.isLDAP()) isPrincipalBaseDn = DNGUID.normalize(isPrincipalBaseDn);

        for (SecurityDomainMappingDTO dto : securityDomainMappings) {
            try {
                if (dto.getRdnString() == null) {
                    throw new InvalidArgumentException("Null RDN", "IDENTITY_SOURCE_INVALID_SECDOM_MAPPING", new Object[] {dto.getRdnString(), identitySource.getName()});
                }
                SecDomainMappingDTO dto1 = new SecDomainMappingDTO();
                dto1.setIsBaseDn(Boolean.FALSE);
                String fullDn = null;

                String rdn = null;
                try {
                    rdn = dto.getRdnString();
                    if (identitySource.isLDAP()) rdn = DNGUID.normalize(rdn);
                }
                catch (UnexpectedDataStoreException ex) {
                    throw new InvalidArgumentException("The mapped OU: " + dto.getRdnString() + " is not well formed", "IDENTITY_SOURCE_INVALID_SECDOM_MAPPING", new Object[] {dto.getRdnString(), identitySource.getName()});
                }

                // Four cases, with base ou=people,o=corp: the base itself or an empty string
                // becomes the base-DN mapping; ou=sales,ou=people,o=corp is cut to ou=sales
                // (length 25 minus 16 minus 1 for the comma gives 8 characters); any other value,
                // like ou=sales, is taken as already relative to the base.
                if(rdn.equals(isPrincipalBaseDn)) {
                	fullDn = rdn;
                    dto1.setRdnString(rdn);
                    dto1.setIsBaseDn(Boolean.TRUE);
                }
                else if (rdn.endsWith("," + isPrincipalBaseDn)) {
                    fullDn = rdn;
                    String rdnString = rdn.substring(0, rdn.length() - isPrincipalBaseDn.length() - 1);
                    dto1.setRdnString(rdnString);
                }
                else if (rdn.length() == 0) {
                    fullDn = isPrincipalBaseDn;
                    dto1.setRdnString(fullDn);
                    dto1.setIsBaseDn(Boolean.TRUE);
                }
                else {
                    fullDn = rdn + "," + isPrincipalBaseDn;
                    dto1.setRdnString(rdn);
                }

                GUID secDomainGuid = GUID.parse(dto.getSecDomainGuid());
                // make sure the security domain the client is trying to map this rdn to is valid and has the same
                // top-level domain id as the identity source
                GUID realmGuid = this.securityDomainAdmin.trustedLookup(secDomainGuid).getTopLevelId();
                if (!realmGuid.equals(identitySource.getSecurityDomainGuid())) {
                    throw new InvalidArgumentException("Identity source not linked to realm of security domain specified.", "PRINCIPAL_IDENTITYSOURCE_NOT_LINKED");
                }

                dto1.setSecDomainGuid(secDomainGuid);

                if (!dto1.getIsBaseDn()) {
                    // Non-base mappings also store the RDN in reverse order, lowercased.
                    dto1.setReverseRdnString(reverseRdn(dto1.getRdnString()));
                }
                // Duplicates are detected on the stored relative RDN, so a relative form and a
                // full form of the same OU collide.
                if (uniqueRdnMappings.get(dto1.getRdnString()) != null) {
                    throw new InvalidArgumentException("Duplicate Mapping for RDN: " + dto.getRdnString(), "IDENTITY_SOURCE_DUPLICATE_SECDOM_MAPPING", new Object[] {dto.getRdnString(), identitySource.getName()});
                }
                uniqueRdnMappings.put(dto1.getRdnString(), Boolean.TRUE);
                secDomainMappingDTOList[i++] = dto1;
            }
            catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException("Bad GUID.", "INVALID_GUID");
            }
        }

        try {
            identitySourceSQLDAO.updateSecurityDomainMappings(identitySourceGuid, secDomainMappingDTOList, getPrincipalName(), new Date());
            this.secDomainMappingCache.flushGroup(identitySourceGuid.getId());
        }
        catch (InvalidArgumentException e) {
            // pass the identity source name as parameter, keeping the original stack trace
            InvalidArgumentException e1 = e;
            // A refused base DN mapping deletion is rethrown with the source name as its
            // parameter, keeping the original stack trace.
            if (e1.getMessageKey().equals("IDENTITY_SOURCE_CANNOT_DELETE_BASEDN_MAPPING")) {
                StackTraceElement[] stack = e1.getStackTrace();
                e1 = new InvalidArgumentException(e1.getMessage(), e1.getMessageKey(), new Object[] {identitySource.getName()});
                e1.setStackTrace(stack);
            }
            throw e1;
        }
    }

    /**
     * Returns the sources matching the filter that the caller may READ, each checked against a
     * resource scoped to that source. A positive limit caps the count, e.g. limit 2 keeps the
     * first two readable sources and stops at the third; zero or a negative limit returns all.
     */
    public IdentitySource[] search(Filter filter, int limit) throws UnexpectedDataStoreException, 
            InsufficientPrivilegeException, DataNotFoundException {
        Collection<IdentitySource> rs = identitySourceSQLDAO.search(filter);
        ArrayList<IdentitySource> retList = new ArrayList<IdentitySource>();
        ResourceData resource = new ResourceData();

        resource.setAdminResource("IDENTITY_SOURCE");

//      Return only those identity sources to which the caller has access:
        boolean chkLstSiz = limit > 0;
        int idx = 0;
        for (IdentitySource idsrc : rs) {
            resource.setIdentitySource(idsrc.getGuid());

            if (this.authz.checkAccess("READ", resource)) {
                if (chkLstSiz) {
                    if (idx >= limit) {
                        break;    // break out of the for-loop
                    }
                    idx++;
                }

                retList.add(idsrc);
            }
        }

        return retList.toArray(new IdentitySource[retList.size()]);
    }
    
    /**
     * Joins the RDNs from last to first and lowercases the result, e.g. ou=East,ou=Sales becomes
     * ou=sales,ou=east when getRDNs returns them in written order.
     */
    private String reverseRdn(String rdnString) {
        RDNList rdnList = new DN(rdnString).getRDNs(); 
        StringBuilder reverseRdn = new StringBuilder();
        for (int i = rdnList.size() - 1; i >= 0; i--) {
            if (reverseRdn.length() != 0) {
                reverseRdn.append(",");
            }
            reverseRdn.append(rdnList.get(i).toString());
        }
        return reverseRdn.toString().toLowerCase();
    }

    private String getPrincipalName() {
        RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        return principal.getName();
    }

    /**
     * Synchronized with a second null check so concurrent first callers fetch the bean only once.
     */
    private synchronized void initBatchProcessor() {
        if(batchProcessor == null) {
            batchProcessor = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
        }
    }
    
    /**
     * Callers with READ on the identity source resource see any source; others see only sources
     * whose realm is their own root domain, so a source without a realm is hidden from them.
     */
    private void lookupAccessCheck(IdentitySource result) throws DataNotFoundException, InsufficientPrivilegeException {
        ResourceData resource = new ResourceData();

        resource.setAdminResource("IDENTITY_SOURCE");

        if (!this.authz.checkAccess("READ", resource)) {
            GUID rootSDGuid = this.findRootSecurityDomainForAdmin ();

            // A caller without general read rights only sees sources linked to its own root
            // domain; a source with no realm is not visible.
            if (!rootSDGuid.equals(result.getSecurityDomainGuid())) {  // not visible to the caller's top-level security domain
                String msg = "IdentitySource-Lookup:Insufficient privileges to view the Identity Source";

                throw new InsufficientPrivilegeException(msg, "INSUFFICIENT_PRIVILEGE", null);
            }
        }
    }
    
    /**
     * Only system or super admins may read preferences; the trusted variant reads through the
     * cache.
     */
    public IdentitySourcePreference getIdentitySourcePreferences() throws UnexpectedDataStoreException, InsufficientPrivilegeException {
        
        if (!this.authz.isSystemOrSuperAdmin()) {
            String msg = "Reading identity source preferences is unauthorized";
            
            throw new InsufficientPrivilegeException(msg, "INSUFFICIENT_PRIVILEGE", null);
        }
        
        return trustedGetIdentitySourcePreferences();
    }

    /**
     * Reads the preferences from cache, loading them from the SQL store on a miss with the same
     * cancelUpdate handling as trustedLookup.
     */
    public IdentitySourcePreference trustedGetIdentitySourcePreferences() throws UnexpectedDataStoreException {
        IdentitySourcePreference isPref = null;
        
        try {
            isPref = (IdentitySourcePreference)identitySourceCache.get(IS_PREF_CACHE_KEY, -1);
        }
        catch(IMSCacheEntryNeedsRefreshException ce) {
            boolean cancel = true;
            
            try {    
                isPref = identitySourceSQLDAO.getIdentitySourcePreferences();
                identitySourceCache.put(IS_PREF_CACHE_KEY, isPref);
                cancel = false;
            }
            finally {
                if(cancel) {
                    identitySourceCache.cancelUpdate(IS_PREF_CACHE_KEY);
                }
            }
        }
        
        return isPref;
    }
    
    /**
     * The list must be present and free of nulls and duplicates, and that is checked before the
     * privilege check, so malformed input is reported first. The preference cache entry is flushed
     * after the write.
     */
    public void updateIdentitySourcePreferences(IdentitySourcePreference identitySourcePref) throws UnexpectedDataStoreException, InvalidArgumentException, 
            InsufficientPrivilegeException, ConcurrentUpdateException {
        LinkedList<GUID> isPrefList = identitySourcePref.getIsPrefList();
        
        if(isPrefList == null) {
            String msg = "IdentitySourcePreference-Update : Identity Source preference list has not been initialized";
            
            throw new InvalidArgumentException(msg, "INSUFFICIENT_DATA");
        }

        validateISPrefList(isPrefList);
        
        if (!this.authz.isSystemOrSuperAdmin()) {
            String msg = "Requested identity source preference update is unauthorized";
            
            throw new InsufficientPrivilegeException(msg, "INSUFFICIENT_PRIVILEGE", null);
        }
        
        identitySourcePref.setLastModifiedBy(SecurityContext.getCurrentPrincipal().getName());
        identitySourcePref.setLastModifiedOn(new Date());
        
        identitySourceSQLDAO.updateIdentitySourcePreferences(identitySourcePref);
        
        identitySourceCache.flushEntry(IS_PREF_CACHE_KEY);
    }

    /**
     * Rejects a null entry or any GUID seen earlier, e.g. [A, B, A] fails on the third entry; an
     * empty list passes.
     */
    private void validateISPrefList(LinkedList<GUID> isPrefList) throws InvalidArgumentException {
        String msg;
        
        HashSet<GUID> isPrefHashSet = new HashSet<GUID>();
        
        for(GUID isGuid : isPrefList) {
            if (isGuid == null) {
                msg = "IdentitySourcePreference-Update : Identity Source preference list has null GUIDs";
                
                throw new InvalidArgumentException(msg, "INSUFFICIENT_DATA");
            }
            
            if (isPrefHashSet.contains(isGuid)) {
                msg = "IdentitySourcePreference-Update : Identity Source preference list has duplicate GUIDs";
                throw new InvalidArgumentException(msg, "INSUFFICIENT_DATA");
            }

            isPrefHashSet.add(isGuid);
        }
    }
}
