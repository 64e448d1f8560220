/*
 * Administers identity source definitions. It creates, updates, deletes and looks them up, checks
 * administrator access, validates LDAP settings against the directory, and keeps attribute
 * mappings in step through the attribute definition administration. Reads go through a shared
 * cache that holds one entry per identity source id and one entry for the array of all ids. Writes
 * go to the SQL data access object, then flush those cache entries, broadcast a domain object
 * event when a publisher is set, and write an audit record. It also manages an enabled flag and a
 * schedule for an orphaned-entity cleanup batch job, both kept in the home instance configuration.
 */
package com.rsa.ims.admin.impl;

import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.dal.ldap.IdentitySourceAccessLDAP;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.batchjob.BatchJobFailedException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;

/**
 * Apart from the loggers and constants, every field is a collaborator set through a setter, and
 * the class keeps no per-request state of its own. The publisher is the only collaborator checked
 * for null before use, so each of the others must be injected before any method that touches it is
 * called.
 */
public class IdentitySourceAdministrationImpl implements IdentitySourceAdministration {

    /**
     * Used for failure events and for the success records written by log(). log() turns a false
     * result into AuditLogFailureException, and that happens after the data change has already
     * been stored.
     */
    private final AuditLog     auditLog = AuditLogFactory.getLog(IdentitySourceAdministrationImpl.class);

    private static TraceLog    traceLog = TraceLog.getTraceLogger(IdentitySourceAdministrationImpl.class);

    /**
     * Cache key for the array of all identity source GUIDs. Create, delete and update each flush
     * it, so the next listing reloads the array from SQL.
     */
    private static final String GET_IS_CACHE_KEY = "2259b93f3a58670a008ab708e32c247b";
    /**
     * Type filters for trustedGetIdentitySources(byte) and getIdentitySources(GUID, byte).
     * ADMIN_SRC skips runtime-only sources, RT_SRC keeps only runtime-only sources, and ALL_SRC
     * keeps every source. The public boolean overloads map true to ADMIN_SRC and false to ALL_SRC.
     */
    private static final byte    ADMIN_SRC = (byte) 0 ;
    private static final byte    RT_SRC = (byte) 1 ;
    private static final byte    ALL_SRC = (byte) 2 ;

    /**
     * The SQL data access object is where definitions are stored and listed. The LDAP one is used
     * only for directory-side checks, lookups and URLs.
     */
    private IdentitySourceAccess identitySourceSQLDAO = null;
    private IdentitySourceAccessLDAP identitySourceLDAPDAO = null;
    private Authorization          authz                   = null;
    private CoreValidator          validator               = null;
    private SecurityDomainAdministration securityDomainAdmin = null;
    private AttributeDefinitionAdministration attrDefAdmin = null;
    private PrincipalAdministration principalAdmin = null;
    /**
     * Keyed by identity source id strings plus GET_IS_CACHE_KEY. When get throws
     * IMSCacheEntryNeedsRefreshException, the code here either puts a value for that key or calls
     * cancelUpdate for it in a finally block.
     */
    private IMSCacheManager           identitySourceCache = null;
    private BatchJobProcessor     batchProcessor = null;
    private ConfigurationService configService = null;
    /**
     * Optional. When it is null, create, update and delete skip the event broadcast.
     */
    private Publisher publisher;


    public void setIdentitySourceAccessSQL(IdentitySourceAccess identitySourceSQLDAO){
        this.identitySourceSQLDAO = identitySourceSQLDAO;
    }

    public void setIdentitySourceAccessLDAP(IdentitySourceAccessLDAP identitySourceLDAPDAO){
        this.identitySourceLDAPDAO = identitySourceLDAPDAO;
    }

    public void setAuthorization(Authorization authz) {
        this.authz = authz;
    }

    public void setValidator(CoreValidator validator){
        this.validator = validator;
    }

    public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdmin) {
        this.securityDomainAdmin = securityDomainAdmin;
    }

    public void setAttributeDefinitionAdministration(AttributeDefinitionAdministration attrDefAdmin) {
        this.attrDefAdmin  = attrDefAdmin;
    }

    public void setIdentitySourceCache( IMSCacheManager identitySourceCache) {
        this.identitySourceCache = identitySourceCache;
    }

    public void setPrincipalAdmin(PrincipalAdministration principalAdmin) {
        this.principalAdmin = principalAdmin;
    }


    /**
     * The steps run in this order: input checks, directory validation, access check, audit
     * stamping, runtime-source rules, LDAP-specific checks, SQL insert, mapping creation, filter
     * check, event, cache flush, audit record.
     */
    public GUID add( IdentitySource identitySource )
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DuplicateDataException, UnexpectedDataStoreException{


        // The name must be non-empty and the source type non-negative. No GUID is required because
        // the SQL insert assigns one.
        if( (identitySource.getName() == null || identitySource.getName().length() == 0)
                || (identitySource.getSrcType() < 0) )
            throw new InvalidArgumentException(
                    "IdentitySource-Add:Some or all of required attributes " +
                    "for Identity Source definition (Name , Source Type) may not have been specified"  ,
                    "INSUFFICIENT_DATA" );

        // Moving LDAP users depends on the external-id mapping, so enabling it without
        // principalMapExuid is rejected.
        if (identitySource.isLdapUserMoveEnabled() && identitySource.getPrincipalMapExuid() == null) {
        	throw new InvalidArgumentException(
                    "IdentitySource-Add:principalMapExuid cannot be null if ldapUserMove is enabled." ,
                    "INVALID_ARGUMENT" );
        }
        // Runs before the access check, and for LDAP sources it contacts the directory to look up
        // the base DNs. A caller without CREATE rights can therefore still get validation errors.
        validate(identitySource);

        // Throws InsufficientPrivilegeException after auditing a failed event when the caller
        // lacks global CREATE on IDENTITY_SOURCE.
        checkAccess("CREATE", identitySource, AdminActionKey.CREATE_IDENTITY_SOURCE);

        String currentPrincipalId = SecurityContext.getCurrentPrincipal().getName();
        Date currentDate = new Date(System.currentTimeMillis());
        identitySource.setLastModifiedBy(currentPrincipalId);
        identitySource.setLastModifiedOn(currentDate);

        // A runtime-only LDAP source cannot itself point at a runtime source, so any reference is
        // dropped. Otherwise a given reference must resolve to an existing runtime-only source. A
        // missing source is reported as IDENTITY_SOURCE_RTSOURCE_INVLD rather than
        // DataNotFoundException.
        if (identitySource.isRuntimeOnly() && identitySource.isLDAP()) {
            identitySource.setRuntimeSource(null);
        } else {
            if( null != identitySource.getRuntimeSource()) {
                try {
                    if( !trustedLookup(identitySource.getRuntimeSource()).isRuntimeOnly()) {
                        throw new InvalidArgumentException(
                             "IdentitySource-Update: the specified runtime source is not a runtime source",
                             "IDENTITY_SOURCE_NOT_A_RTSOURCE",identitySource.getRuntimeSource().getId());
                    }
                } catch( DataNotFoundException dnfex) {
                    throw new InvalidArgumentException(
                            "IdentitySource-Add:specified runtime identitySource does not exist" ,
                            "IDENTITY_SOURCE_RTSOURCE_INVLD",identitySource.getRuntimeSource().getId());
                }
            }
        }
        // These checks apply only to LDAP sources. Using e-mail as the login id requires the
        // source to be read-only, and both filters are normalised into parenthesised form before
        // storage.
        if (identitySource.isLDAP()) {
        	identitySourceLDAPDAO.validateObjectClasses(identitySource);
        	if (identitySource.isUseEmailAsLoginId() && !identitySource.isReadOnly()) {
        		throw new InvalidArgumentException("The identity source must be marked as read-only when E-mail and User ID share the same mapping", "IDENTITY_SOURCE_READ_ONLY_REQUIRED_FOR_EMAIL_AS_USERID");
        	}
            identitySource.setPrincipalFilter(getSearchFilter(identitySource.getPrincipalFilter()));
            identitySource.setGroupFilter(getSearchFilter(identitySource.getGroupFilter()));
        }
        // The GUID from the insert is set on the object before addAttributeMappings, because each
        // mapping is keyed by the identity source GUID.
        GUID retval = identitySourceSQLDAO.add(identitySource);
        identitySource.setGuid(retval);
        addAttributeMappings(identitySource);
        // The filter check runs only after the row and its mappings exist, so a failure here
        // surfaces after the source has already been stored.
        if (identitySource.isLDAP()) {
            this.identitySourceLDAPDAO.checkFilters(identitySource);
        }
        // A failed broadcast is audited as a system event but does not abort the create.
        if (publisher != null) {
            DomainObjectEvent domainObjectEvent = new DomainObjectEvent((byte) 10, "IdentitySource", retval.toString(), System.currentTimeMillis());
            try {
                publisher.broadcast(domainObjectEvent);
            } catch (PublicationException pe) {
                auditLog.logSystemEvent(SystemActionKey.CREATE_IDENTITY_SOURCE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, pe, retval.getId());
            }
        }
        // Only the list entry is flushed, because no per-source entry exists yet for the new GUID.
        this.identitySourceCache.flushEntry(GET_IS_CACHE_KEY);
        log(AdminActionKey.CREATE_IDENTITY_SOURCE, identitySource);
        return retval;
    }


    /**
     * Runs the core validator, then the LDAP and AD checks twice: first with isGroup false, then
     * with isGroup true. The RDN and default group type checks therefore also run twice.
     */
    private void validate( IdentitySource identitySource )
    throws InvalidArgumentException {
        this.validator.validate(identitySource);
        validate(identitySource, false);
        validate(identitySource, true);
    }

    /**
     * Both the user and group base DNs are looked up with the same isGroup flag. The two calls
     * from validate(IdentitySource) therefore test each base DN once per flag value.
     */
    private void validate( IdentitySource identitySource, boolean isGroup)
    throws InvalidArgumentException {

    	validateBaseDN(identitySource, isGroup);
    	validateRDN(identitySource);
    	validateDefaultGroupValue(identitySource);
    }

    public void delete( GUID guid )
            throws InsufficientPrivilegeException, DataNotFoundException,
                       UnexpectedDataStoreException,
                       ObjectInUseException, InvalidArgumentException{
        // Throws DataNotFoundException for a null or unknown GUID before any access check is made.
        IdentitySource idSource = trustedLookup(guid);
        checkAccess("DELETE", idSource, AdminActionKey.DELETE_IDENTITY_SOURCE);

        // Linked Idsrc cannot be deleted
        GUID linked_realm_guid = idSource.getSecurityDomainGuid();
        // The realm link comes from trustedLookup, which fills it from the security domain
        // relation. An unlinked source has null here and may be deleted.
        if( null != linked_realm_guid) {
            throw new InvalidArgumentException(
                    "Cannot delete a linked indentity source.",
                    "IDENTITY_SOURCE_CANNOT_DELETE_LINKED_IDENTSRC", new Object[]{linked_realm_guid.getId(), guid.getId()} );
        }

        // Attribute mappings are removed after the linked-realm check above.
        removeAttributeMappings(guid);

        // removeRTSourceRef reads every source from SQL and clears the runtime-source reference of
        // each one that points at this GUID, flushing each changed source's cache entry.
        if( idSource.isRuntimeOnly() ) {
            // this is tricky. It may be the case that some identity source are still referencing this.
            // we should look for those and null them up.
        	removeRTSourceRef(idSource);
        }

        // The event is broadcast before the SQL delete, so it is sent even if the delete then
        // fails.
        if (publisher != null) {
            DomainObjectEvent domainObjectEvent = new DomainObjectEvent((byte) 11, "IdentitySource", guid.toString(), System.currentTimeMillis());
            try {
                publisher.broadcast(domainObjectEvent);
            } catch (PublicationException pe) {
                auditLog.logSystemEvent(SystemActionKey.DELETE_IDENTITY_SOURCE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, pe, guid.getId());
            }
        }
        // After the row is removed, both the source's own entry and the list entry are flushed, so
        // neither a lookup nor a listing returns the deleted source from cache.
        identitySourceSQLDAO.delete( guid);
        this.identitySourceCache.flushEntry(guid.getId());
        this.identitySourceCache.flushEntry(GET_IS_CACHE_KEY);
        log(AdminActionKey.DELETE_IDENTITY_SOURCE, idSource);
    }

    public void update( IdentitySource identitySource )
            throws InsufficientPrivilegeException, InvalidArgumentException,
                       DuplicateDataException, UnexpectedDataStoreException,
                       DataNotFoundException{
        String idsrc_id = identitySource.getGuid().getId();
        // This is the same required-field check as in add, with the GUID also required.
        if( (identitySource.getName() == null || identitySource.getName().length() == 0)
            ||  (identitySource.getSrcType() < 0 || identitySource.getGuid() == null ) ) {
            throw new InvalidArgumentException(
                "IdentitySource-Update : Some or all of required attributes for Identity Source definition (Name, Source Type, Guid) may not have been specified",
                "INSUFFICIENT_DATA" );
        }

        if (identitySource.isLdapUserMoveEnabled() && identitySource.getPrincipalMapExuid() == null) {
        	throw new InvalidArgumentException(
                    "IdentitySource-Add:principalMapExuid cannot be null if ldapUserMove is enabled." ,
                    "INVALID_ARGUMENT" );
        }
        // Directory and format validation run before the stored state is read and before access is
        // checked.
        validate(identitySource);

        // The stored state, read through the cache, drives the switch rules below and the mapping
        // diff in updateAttributeMappings. An unknown GUID throws DataNotFoundException here.
        IdentitySource currentIdSrc = this.trustedLookup(identitySource.getGuid());
        // The access check is global and only receives the incoming object for the audit details
        // of a denial.
        this.checkAccess("UPDATE", identitySource, AdminActionKey.UPDATE_IDENTITY_SOURCE);

        String currentPrincipalId = SecurityContext.getCurrentPrincipal().getName();
        Date currentDate = new Date(System.currentTimeMillis());
        identitySource.setLastModifiedBy(currentPrincipalId);
        identitySource.setLastModifiedOn(currentDate);

        // The runtime and administrative switch rules, and the runtime-source reference checks,
        // run only for LDAP sources.
        if (identitySource.isLDAP()) {
        	identitySourceLDAPDAO.validateObjectClasses(identitySource);
        	if (identitySource.isUseEmailAsLoginId() && !identitySource.isReadOnly()) {
        		throw new InvalidArgumentException("The identity source must be marked as read-only when E-mail and User ID share the same mapping", "IDENTITY_SOURCE_READ_ONLY_REQUIRED_FOR_EMAIL_AS_USERID");
        	}
	        // When the source is to be runtime-only, the switch is rejected if the stored source
	        // is administrative and linked to a realm. Any runtime-source reference on the new
	        // object is then cleared.
	        if (identitySource.isRuntimeOnly()) {
	            validateRuntimeIdentitySourceSwitch(currentIdSrc);
	            identitySource.setRuntimeSource(null);
	        } else {
	            // When the source is to be administrative, the switch is rejected if the stored
	            // source is runtime-only, linked to a realm and still referenced by other sources.
	            validateAdministrativeIdentitySourceSwitch(currentIdSrc);
	            if( null != identitySource.getRuntimeSource()) {
	                try {
	                	// The referenced runtime source must exist, must not be this source
	                	// itself, and must be runtime-only. A missing one is reported as
	                	// IDENTITY_SOURCE_RTSOURCE_INVLD.
	                	IdentitySource rtSrc = trustedLookup(identitySource.getRuntimeSource());

	                	if( rtSrc.getGuid().equals(identitySource.getGuid()) ) {
	                        throw new InvalidArgumentException(
	                                    "IdentitySource-Update: a indentity source cannot refer to itself",
	                                    "IDENTITY_SOURCE_RTSOURCE_SELFREF");
	                	}

	                	if( !rtSrc.isRuntimeOnly()) {
	                        throw new InvalidArgumentException(
	                        "IdentitySource-Update: the specified runtime source is not a runtime source",
	                        "IDENTITY_SOURCE_NOT_A_RTSOURCE",identitySource.getRuntimeSource().getId());
	                	}
	                }
	                catch( DataNotFoundException dnfex) {
	                    throw new InvalidArgumentException(
	                            "IdentitySource-Update:specified runtime identitySource does not exist" ,
	                            "IDENTITY_SOURCE_RTSOURCE_INVLD",identitySource.getRuntimeSource().getId());
	                }
	                // The realm comes from the stored, cached state of this source. When this
	                // source has no realm, trustedGetSecurityDomain throws DataNotFoundException
	                // and the membership check is skipped.
	                try {
	                	GUID rtSrcrealmGuid = trustedGetSecurityDomain(identitySource.getGuid());
	                	Collection realmsIdentitySources = this.securityDomainAdmin.trustedGetIdentitySources(rtSrcrealmGuid);
	                	// The runtime source GUID must be among the identity source GUIDs of the
	                	// realm this source belongs to.
	                	if(!realmsIdentitySources.contains(identitySource.getRuntimeSource())) {
	                		throw new InvalidArgumentException("The identity source runtime source reference is not a part of the realm with this identity source.", "IDENTITY_SOURCE_RTSOURCEREF_NOT_MEMBER_OF_REALM_WITH_THIS_IDENTSRC", new String[] {rtSrcrealmGuid.getId(), identitySource.getRuntimeSource().getId()});
	                	}
	                } catch (DataNotFoundException dnfex) {
	                	// not linked to a realm; nothing to check
	                }
	            } else {
	                // The reference is being cleared here, so the source must not be the only
	                // administrative source linked to its former runtime source.
	                validateRuntimeIdentitySourceUnlink(currentIdSrc);
	            }
	        }
        }

        // This compares the stored flag with the new one and runs for any source type. When a
        // runtime-only source becomes administrative, every other source that still points at it
        // has its reference cleared.
        if( currentIdSrc.isRuntimeOnly() && !identitySource.isRuntimeOnly() ) {
            // this is tricky. It may be the case that some identity source are still referencing this.
            // we should look for those and null them up.

        	removeRTSourceRef(identitySource);
        }

        // Filters are normalised after all the checks, so validation saw the caller's original
        // strings.
        if (identitySource.isLDAP()) {
            identitySource.setPrincipalFilter(getSearchFilter(identitySource.getPrincipalFilter()));
            identitySource.setGroupFilter(getSearchFilter(identitySource.getGroupFilter()));
        }

        // The caches are flushed right after the SQL update. updateAttributeMappings then compares
        // the pre-update state loaded above with the new object.
        identitySourceSQLDAO.update(identitySource);

        this.identitySourceCache.flushEntry(idsrc_id);
        this.identitySourceCache.flushEntry(GET_IS_CACHE_KEY);
        updateAttributeMappings(currentIdSrc, identitySource);
        // As in add, the filter check runs only after the row has been stored.
        if (identitySource.isLDAP()) {
            this.identitySourceLDAPDAO.checkFilters(identitySource);
        }

        // A failed broadcast is audited but the update still completes.
        if (publisher != null) {
            DomainObjectEvent domainObjectEvent = new DomainObjectEvent((byte) 12, "IdentitySource", identitySource.getGuid().toString(), System.currentTimeMillis());
            try {
                publisher.broadcast(domainObjectEvent);
            } catch (PublicationException pe) {
                auditLog.logSystemEvent(SystemActionKey.UPDATE_IDENTITY_SOURCE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, pe, identitySource.getGuid().getId());
            }
        }
        log(AdminActionKey.UPDATE_IDENTITY_SOURCE, identitySource);
    }

	/**
	 * Null, empty, and strings already starting with "(" are returned unchanged. Any other string
	 * is wrapped, so "uid=*" becomes "(uid=*)".
	 */
	private String getSearchFilter(String s) {
	    if (s != null && !"".equals(s)) {
	        if (!s.startsWith("(")) {
	            s = '(' + s + ')';
	            return s;
	        }
	    }

	    return s;
    }

    /**
     * Applies only when the stored source had a runtime source and is linked to a realm. It throws
     * when the list of administrative sources linked to that runtime source is exactly this
     * source. For example, [this] is rejected while [this, other] is allowed.
     */
    private void validateRuntimeIdentitySourceUnlink(IdentitySource  admnIdSrc) throws InvalidArgumentException {
        if( admnIdSrc.getRuntimeSource() != null &&  admnIdSrc.getSecurityDomainGuid() != null) {
            Collection linkedAdminIdentitySources = identitySourceSQLDAO.getAllLinkedAdministrativeIdentitySources(admnIdSrc.getRuntimeSource());
            if( !linkedAdminIdentitySources.isEmpty()
                    && linkedAdminIdentitySources.size() == 1 && linkedAdminIdentitySources.contains(admnIdSrc.getGuid())) {
                throw new InvalidArgumentException(
                    "IdentitySource-Update: Cannot unlink the one and only administrative identity source linked to the Global Catalog" ,
                    "CANNOT_UNLINK_ADMIN_IS_FROM_RUNTIME_IS" );
            }
        }
    }

    /**
     * Throws only when the stored source is runtime-only, linked to a realm, and reported in use
     * by the SQL data access object.
     */
    private void validateAdministrativeIdentitySourceSwitch(IdentitySource currentIdSrc) throws InvalidArgumentException {
        if (currentIdSrc.isRuntimeOnly() && currentIdSrc.getSecurityDomainGuid() != null ) {
            if( isRuntimeSourceInUse(currentIdSrc)) {
                throw new InvalidArgumentException(
                        "IdentitySource-Update: Global Catalog cannot become an administrative identity source. "
                        + "This is still being referenced by administrative identity source(s) and is linked to a realm",  "RUNTIME_IDENTITY_SOURCE_IN_USE" );
            }
        }
    }

    /**
     * Throws only when the stored source is administrative and linked to a realm. An unlinked
     * administrative source may become runtime-only.
     */
    private void validateRuntimeIdentitySourceSwitch(IdentitySource currentIdSrc) throws InvalidArgumentException {
        if (!currentIdSrc.isRuntimeOnly() && currentIdSrc.getSecurityDomainGuid() != null) {
            throw new InvalidArgumentException(
                    "IdentitySource-Update: an administrative identity source cannot become a runtime identity source while its linked to a realm" ,
                    "ADMIN_IS_CANNOT_BECOME_RUNTIME_IS");

        }
    }

    /**
     * Whether the source counts as in use is decided by the SQL data access object from the
     * source's GUID.
     */
    private boolean isRuntimeSourceInUse(IdentitySource currentIdSrc) {
        return identitySourceSQLDAO.isRuntimeIdentitySourceInUse(currentIdSrc.getGuid());
    }

    public IdentitySource[] getIdentitySources()
        throws UnexpectedDataStoreException {
        // The default excludes runtime-only sources.
        return getIdentitySources(true);
    }

    /**
     * Callers with global READ get the unscoped list from the cache. Other callers get only the
     * sources of their principal's root security domain. If the domain is not top-level or cannot
     * be found, they get an empty array instead of an exception.
     */
    public IdentitySource[] getIdentitySources(boolean anyIdSrc) throws UnexpectedDataStoreException {
        IdentitySource[] idSrc = null;
        byte flg =  (anyIdSrc) ? ADMIN_SRC : ALL_SRC ;
        ResourceData resData = new ResourceData();
        resData.setAdminResource("IDENTITY_SOURCE");
        // Global ops user ?
        if (authz.checkAccess("READ", resData)) {
            idSrc = trustedGetIdentitySources(flg);
        } else {
            try {
            	// user with access to specific realms
                GUID securityDomainID = findRootSecurityDomainForAdmin() ;
                // This can also return an empty array when the caller may not read attributes in
                // that domain, and it returns reduced copies when the caller is an administrator
                // of that root domain without attribute READ.
                idSrc = getIdentitySources(securityDomainID, flg);
            } catch (InvalidArgumentException e) {
                //Do nothing and return empty array.
                idSrc = new IdentitySource[0];
            } catch( DataNotFoundException e) {
                //Do nothing and return empty array.
                idSrc = new IdentitySource[0];
            }
        }
        return idSrc;
    }

    /**
     * A caller without global READ gets null rather than an exception.
     */
    public IdentitySource getInternalIdentitySource() throws UnexpectedDataStoreException {
    	IdentitySource internalSrc = null;
    	ResourceData resData = new ResourceData();
        resData.setAdminResource("IDENTITY_SOURCE");
        // Global ops user ?
        if (authz.checkAccess("READ", resData)) {
        	internalSrc = trustedGetInternalIdentitySource();
        }
        return internalSrc;
    }

    /**
     * There is no access check. It scans every source, administrative and runtime alike, and
     * returns the first one flagged internal, or null when none is.
     */
    public IdentitySource trustedGetInternalIdentitySource() throws UnexpectedDataStoreException {
        IdentitySource retval = null;

        IdentitySource[] tmp = trustedGetIdentitySources(false);

        for (int i = 0; retval == null && tmp != null && i < tmp.length; i++) {
            if (tmp[i].isInternal()) {
                retval = tmp[i];
            }
        }

        return retval;
    }

    public IdentitySource[] getIdentitySources( GUID securityDomainID)
        throws InvalidArgumentException,DataNotFoundException, UnexpectedDataStoreException {
        // The default excludes runtime-only sources.
        return getIdentitySources(securityDomainID, ADMIN_SRC);
    }

    /**
     * true maps to ADMIN_SRC and false to ALL_SRC, the same as the unscoped overload.
     */
    public IdentitySource[] getIdentitySources( GUID securityDomainID, boolean anyIdSrc)
        throws InvalidArgumentException,DataNotFoundException, UnexpectedDataStoreException {
        byte flg =  (anyIdSrc) ? ADMIN_SRC : ALL_SRC ;
        return getIdentitySources(securityDomainID, flg);
    }

    /**
     * Returns the GUIDs of sources whose runtime source equals the given GUID. The given source
     * must be runtime-only, otherwise InvalidArgumentException is thrown.
     */
    public GUID[] getRTIdentitySourceReferrals(GUID guid) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException {
        GUID[] referrals;
        IdentitySource rtIDentitySource = trustedLookup(guid);
        if( !rtIDentitySource.isRuntimeOnly() ) {
            throw new InvalidArgumentException("The specified identity source is not a runtime source.", "IDENTITY_SOURCE_NOT_A_RTSOURCE",null);
        }
        else {
            Collection list = new ArrayList();
            // getIdentitySources() applies the caller's access scope and skips runtime-only
            // sources, so only administrative sources visible to the caller are counted. For
            // example, if sources A and B both point at R but only A is visible, the result is
            // [A].
            IdentitySource [] allIdentitySources = getIdentitySources();
            for (int i = 0 ; i < allIdentitySources.length ; i++) {
                if( guid.equals(allIdentitySources[i].getRuntimeSource())) {
                        list.add(allIdentitySources[i].getGuid());
                    }
                }
            referrals = (GUID[]) list.toArray(new GUID[list.size()]);
        }
        return referrals;
    }

    /**
     * Same access split as getIdentitySources(boolean), but only runtime-only sources are kept.
     * Scoped callers get an empty array on domain errors.
     */
    public IdentitySource[] getRTIdentitySources()  throws UnexpectedDataStoreException {

        IdentitySource[] rtIdSrc = null;
        ResourceData resData = new ResourceData();
        resData.setAdminResource("IDENTITY_SOURCE");
        // Global ops user ?
        if (authz.checkAccess("READ", resData)) {
            rtIdSrc = trustedGetIdentitySources(RT_SRC);
        } else {
            try {
            	// user with access to specific realms
            	// get the root security domain for the admin
                GUID securityDomainID = findRootSecurityDomainForAdmin() ;
                rtIdSrc = getIdentitySources(securityDomainID, RT_SRC);
            } catch (InvalidArgumentException e) {
                //Do nothing and return empty array.
                rtIdSrc = new IdentitySource[0];
            } catch( DataNotFoundException e) {
                //Do nothing and return empty array.
                rtIdSrc = new IdentitySource[0];
            }
        }
        return rtIdSrc;
    }

    public IdentitySource[] getRTIdentitySources( GUID securityDomainID)
        throws InvalidArgumentException,DataNotFoundException, UnexpectedDataStoreException {
        return getIdentitySources(securityDomainID, RT_SRC);
    }

    /**
     * The load happens before the access check, so an unknown GUID gives DataNotFoundException to
     * any caller.
     */
    public IdentitySource lookup( GUID guid )
            throws InsufficientPrivilegeException, DataNotFoundException,
                       UnexpectedDataStoreException{

        IdentitySource idSource = trustedLookup(guid);

        ResourceData resData = new ResourceData();
        resData.setAdminResource("IDENTITY_SOURCE");

        // Global ops user ?
        if (!authz.checkAccess("READ", resData)) {
            // A caller without global READ may see only a source whose realm equals their own root
            // security domain. A source with no realm compares against null, is not equal, and is
            // refused.
            GUID rootGuid = findRootSecurityDomainForAdmin();
            if (!rootGuid.equals(idSource.getSecurityDomainGuid()))
                 throw new InsufficientPrivilegeException(
                    "IdentitySource-Lookup:Insufficient privileges to view the Identity Source",
                    "INSUFFICIENT_PRIVILEGE", null);
        }
        return idSource;

    }

    /**
     * Configuration keys in the home instance's section. The enabled key holds a Boolean and the
     * schedule key holds the schedule GUID as a string.
     */
    private static String sectionTag = "ims.batchjob.identitySrcOrphanedEntityCleanup";
    private static String enableTag = sectionTag + ".enabled";
    private static String scheduleTag = sectionTag + ".scheduleId";

    public boolean isIdentitySourceSystemCleanupEnabled() throws InsufficientPrivilegeException,
    DataNotFoundException{

        // Only system or super administrators pass. Others are audited and refused.
        checkISCleanupAccess(AdminActionKey.CLEANUP_IDENTITY_SOURCE);
        return (isIdentitySourceSystemCleanupEnabled(readIdentitySourceSystemConfig()));
    }

    // enabled only if the flag is set and the referenced schedule can be looked up
    private  boolean isIdentitySourceSystemCleanupEnabled(Map<String, Object> configtags) {
        // Any exception from the schedule lookup, including a missing id or an unknown schedule,
        // makes the cleanup count as disabled even when the flag is true.
        boolean isEnabled = ((Boolean) configtags.get(enableTag)).booleanValue();
        if (isEnabled) {
            try {
                lookupIdentitySourceSystemCleanupSchedule(configtags);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public ScheduleJob lookupIdentitySourceSystemCleanupSchedule() throws InsufficientPrivilegeException,
             InvalidArgumentException, UnexpectedDataStoreException, DataNotFoundException {
        // if the configuration is not in first place on, then schedule does not exist
        checkISCleanupAccess(AdminActionKey.CLEANUP_IDENTITY_SOURCE);
        // The enabled state is re-derived here from the flag and a live schedule lookup.
        Map<String, Object> configtags = readIdentitySourceSystemConfig();
        if( !isIdentitySourceSystemCleanupEnabled(configtags) ) {
            throw new InvalidArgumentException("IdentitySourceSystemCleanup is not enabled.", "IDENTITYSRC_SYSTEM_CLEANUP_DISABLED" );
        }
        return lookupIdentitySourceSystemCleanupSchedule(configtags);
    }

    private ScheduleJob lookupIdentitySourceSystemCleanupSchedule(Map<String, Object> configtags)
    throws InsufficientPrivilegeException,
    InvalidArgumentException, UnexpectedDataStoreException {

        // A null id and an id with no matching schedule both produce InvalidArgumentException with
        // key INVALID_GUID.
        String sched_id = (String) configtags.get(scheduleTag);
        if( null == sched_id ) {
            throw new InvalidArgumentException(
                    "Invalid scheduleId referenced identity source system cleanup configuration.",
                    "INVALID_GUID");
        }
        else {
            try {
                GUID sched_guid =  new IMSGUID(sched_id);
                return this.batchProcessor.lookupScheduleJob(sched_guid);
            } catch( DataNotFoundException dnfex) {
                throw new InvalidArgumentException(
                        "Invalid scheduleId referenced identity source system cleanup configuration.",
                        "INVALID_GUID");
                }
        }
    }

    /**
     * Does nothing when the cleanup is already disabled, including when the flag is true but the
     * schedule is gone.
     */
    public void disableIdentitySourceSystemCleanup() throws InsufficientPrivilegeException, DataNotFoundException,
             InvalidArgumentException {
        // if the configuration is not in first place on, then schedule does not exist
        checkISCleanupAccess(AdminActionKey.CLEANUP_IDENTITY_SOURCE);
        Map<String, Object> configtags = readIdentitySourceSystemConfig();
        if( isIdentitySourceSystemCleanupEnabled(configtags) ) {

            // The schedule job is deleted before the configuration is rewritten. The flag is set
            // to false and the id is cleared in the same map that was read, then written back for
            // the home instance.
            GUID sched_guid =  new IMSGUID((String) configtags.get(scheduleTag));
            this.batchProcessor.deleteScheduleJob(sched_guid, true);

            configtags.put(enableTag, Boolean.FALSE);
            configtags.put(scheduleTag, null);
            configService.setConfiguration(configService.getHomeInstanceID().getId(), configtags);
        }
    }

    /**
     * Creates or updates the cleanup schedule. The enabled state decides which: when disabled, a
     * new job is added and the flag set to true; when enabled, the existing job is updated.
     */
    public void updateIdentitySourceSystemSchedule(ScheduleJob schedule_job) throws InsufficientPrivilegeException,
        InvalidArgumentException, DataNotFoundException {

        checkISCleanupAccess(AdminActionKey.CLEANUP_IDENTITY_SOURCE);
        if( null == schedule_job ) {
            throw new InvalidArgumentException(
                    "ScheduleJob required for IdentitySourceSystemCleanup.",
                    "IDENTITYSRC_SYSTEM_CLEANUP_SCHED_REQD");
        }

        Map<String, Object> configtags = readIdentitySourceSystemConfig();
        boolean enabled = isIdentitySourceSystemCleanupEnabled(configtags);
        GUID sched_guid = null;
        try {
            // Stamps the current principal and time, defaults a missing name, and always forces a
            // single run.
            schedule_job.setLastUpdatedBy(SecurityContext.getCurrentPrincipal().getName());
            schedule_job.setLastUpdatedOn(new Date());
            if( null == schedule_job.getName()) {
                schedule_job.setName("Identity source system cleanup schedule");
            }

            schedule_job.setSingleRun(true);
            if( !enabled ) {
                // Disabled includes the case where the flag is true but the stored schedule no
                // longer resolves. In that case a new job is added and its GUID replaces the stale
                // id.
                sched_guid =  batchProcessor.addScheduleJob(schedule_job);

                configtags.put(enableTag, Boolean.TRUE);
            }
            else {
                sched_guid =  batchProcessor.updateScheduleJob(schedule_job);
            }
        } catch( BatchJobFailedException bjex) {
            // Batch job failures are reported as a data store error, and the configuration is left
            // unchanged.
            throw new UnexpectedDataStoreException(bjex);
        }

        // The schedule id is rewritten on both paths with the GUID returned by add or update.
        configtags.put(scheduleTag, sched_guid.getId());
        configService.setConfiguration( configService.getHomeInstanceID().getId(), configtags);
    }

    /**
     * Only LDAP sources are checked. Each base DN that is set must be found in the directory.
     */
    private void validateBaseDN(IdentitySource idnSrc, boolean isGroup)
            throws InvalidArgumentException {

        if( !idnSrc.isLDAP()  ) return;

        try {

        	if( null != idnSrc.getPrincipalBaseDN()) {
        		if( !identitySourceLDAPDAO.lookupDN(idnSrc, idnSrc.getPrincipalBaseDN(), isGroup))  {
        			throw new InvalidArgumentException("The specified user base DN does not exist", "IDENTITY_SOURCE_USER_BASEDN_NOTFOUND");
                }
            }
        	if( null != idnSrc.getGroupBaseDN()) {
        		if( !identitySourceLDAPDAO.lookupDN(idnSrc, idnSrc.getGroupBaseDN(), isGroup))  {
        			throw new InvalidArgumentException("The specified group base DN does not exist", "IDENTITY_SOURCE_GROUP_BASEDN_NOTFOUND");
                }
            }

        } catch (ConnectionManagerException e){
            // A connection failure caused by a NamingException is reported as
            // IDENTITY_SOURCE_UNABLE_TO_CONNECT, with the source name and typed GUID as
            // parameters. The GUID is null for a source not yet stored. Any other cause is
            // reported as a pool configuration error.
            if (e.getCause() instanceof NamingException) {
                throw new InvalidArgumentException(
                        "Unable to connect to identity source " + e.getCause(),
                        "IDENTITY_SOURCE_UNABLE_TO_CONNECT", new Object[] {idnSrc.getName(), idnSrc.getGuid() == null ? null : idnSrc.getGuid().getTypedGuid()});
            }
            else {
                throw new InvalidArgumentException(
                        "Unknown identity source " + e.getCause(),
                        "IDENTITY_SOURCE_POOL_RAR_CONFIG_ERROR");
            }
        }

    }


    /**
     * Returns the whole cleanup section for the home instance. Callers change this map and pass it
     * back to setConfiguration.
     */
    private Map<String, Object> readIdentitySourceSystemConfig() throws InsufficientPrivilegeException,
            DataNotFoundException {
        Map<String, Object> configtags = configService.getConfiguration(configService.getHomeInstanceID().getId(),
                sectionTag);
        return configtags;
    }

    private void checkISCleanupAccess( AdminActionKey operation ) throws
            InsufficientPrivilegeException {

        // Failed attempts are audited against a SYSTEM security domain detail before the exception
        // is thrown.
        if( !authz.isSystemOrSuperAdmin()) {
            SimpleDomainObjectDetails details = new SimpleDomainObjectDetails(DomainObjectType.SECURITY_DOMAIN, "SYSTEM", null, null);
            auditLog.logAdminEvent(operation, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, details, null);

            StringBuffer sb = new StringBuffer();
            sb.append("Requested ");
            sb.append(operation.toString());
            sb.append(" identity source system cleanup" + "flag, action unauthorized");
            throw new InsufficientPrivilegeException(sb.toString(),
                    "INSUFFICIENT_PRIVILEGE", null);
        }
    }
    /**
     * Performs no authorization. Every public reader and writer here goes through it, so anything
     * it puts in the cache is served to all later lookups until a flush.
     */
    public IdentitySource trustedLookup( GUID guid)
            throws DataNotFoundException, UnexpectedDataStoreException{
        IdentitySource identitySource = null;
        // A null GUID is reported as DataNotFoundException with key INSUFFICIENT_DATA, not as an
        // invalid argument.
        if (guid == null) {
            String msg = "IdentitySource-Lookup : IdentitySource Guid is not specified";
            if (IdentitySourceAdministrationImpl.traceLog.isEnabled(Level.INFO))
            {
                IdentitySourceAdministrationImpl.traceLog.log(Level.FATAL,
                                                              (msg));

            }
            throw new DataNotFoundException(msg, "INSUFFICIENT_DATA");
        }

        try {
        	// On a hit the cached object is returned as is. On a miss the cache signals a refresh
        	// and the source is rebuilt below.
        	identitySource = (IdentitySource) identitySourceCache.get(guid.getId(), -1);
        } catch (IMSCacheEntryNeedsRefreshException e) {
        	boolean failed = true;
        	try {
		        // Loads the row, injects principal and group mappings, attaches the realm link,
		        // derives read-only status, and only then caches the result.
		        identitySource = identitySourceSQLDAO.lookup(guid);
		        injectAttributeMappings(identitySource);
		        try {
		            // When there is no domain relation, or the lookup is rejected, the realm GUID
		            // is left unset and the source counts as unlinked.
		            identitySource.setSecurityDomainGuid(securityDomainAdmin.trustedGetDomainRelation(guid));
		        }
		        catch( InvalidArgumentException iag) {
		            // do nothing
		        }
		        catch( DataNotFoundException dnf) {
		            // do nothing
		        }

		        // Non-LDAP sources are always read-write. An LDAP source is read-write only when
		        // its pool's read_write property equals "true", ignoring case. For example, pool
		        // "Main" reads key ...connection_pool.main.read_write, and a value of "TRUE" gives
		        // read-write.
		        boolean readWrite = true;
		        if (identitySource.isLDAP()) {
		            final String propertyName = "ims.connection.manager.directory.connection_pool." + identitySource.getUserPoolName().toLowerCase() + ".read_write";
		            try {
		            	// The deployment configuration is read under the system identity, so the
		            	// caller's own rights do not affect the result. Any failure, including a
		            	// missing value, makes the source read-only.
		            	Map<String, Object> config = SecurityContext.doAsSystem(new PrivilegedExceptionAction<Map<String, Object>>() {
		                    public Map<String, Object> run() throws Exception {
		                        return configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), propertyName);
		                    }});
		                readWrite = StringUtils.equalsIgnoreCase("true", (String)config.get(propertyName));
		            } catch (Exception e1) {
		                readWrite = false;
		            }
		        }
		        identitySource.setReadOnly(!readWrite);
		        // The object is put only when fully built. If anything above throws, the failed
		        // flag stays true and cancelUpdate is called for this key instead of put.
		        identitySourceCache.put(guid.getId(), identitySource);
		        failed = false;
        	} finally {
	        	if (failed) {
	        		identitySourceCache.cancelUpdate(guid.getId());
	        	}
	        }
        }

    	return identitySource;
    }


    public IdentitySource[] trustedGetIdentitySources()
        throws UnexpectedDataStoreException {
        // The default excludes runtime-only sources.
        return trustedGetIdentitySources(true);
    }


    public IdentitySource[] trustedGetIdentitySources(boolean anyIdSrc) {
        // true maps to ADMIN_SRC and false to ALL_SRC.
        byte flg =  (anyIdSrc) ? ADMIN_SRC : ALL_SRC ;
        return trustedGetIdentitySources(flg);
    }


    public GUID trustedGetSecurityDomain( GUID idsrcGuid )
    throws DataNotFoundException, UnexpectedDataStoreException {
        // The realm comes from the cached lookup. An unlinked source gives DataNotFoundException
        // with key DATA_NOT_FOUND_1.
        IdentitySource idsrc = trustedLookup(idsrcGuid);
        GUID realmGuid = idsrc.getSecurityDomainGuid();
        if( null == realmGuid) {
            String msg = new String("Identity Source Realm not found:" + idsrcGuid.getId());
            throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new Object[]{idsrcGuid});
        }
        return realmGuid;
    }


    public boolean checkPhysicalAttribute(GUID guid, String logical, String primitiveType)
    throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
            UnexpectedDataStoreException {
        boolean result = true;
        // Goes through lookup, so the caller's access scope applies. The result is true without
        // any directory check for non-LDAP sources, or when schema checking is off.
        IdentitySource idsrc = lookup(guid);
        if (idsrc.isLDAP() && idsrc.isCheckSchema()) {
        	result = this.identitySourceLDAPDAO.checkPhysicalAttribute(idsrc, logical, primitiveType);
        }
        return result;
    }


    public boolean isLDAPAttributeMultiValued(GUID guid, String logical)
    throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
            UnexpectedDataStoreException {
        // Goes through lookup, so the caller's access scope applies. Non-LDAP sources are rejected
        // with InvalidArgumentException.
        IdentitySource idsrc = lookup(guid);
        if (idsrc.isLDAP()) {
            return identitySourceLDAPDAO.isAttributeMultiValued(idsrc, logical);
        }
        throw new InvalidArgumentException("IDENTITY_SOURCE_NOT_LDAP", "Attribute schema lookup only valid for LDAP identity sources.");
    }


	/**
	 * Drops every cached source and the cached GUID list, so the next reads reload from SQL.
	 */
	public void flushCaches() {
		identitySourceCache.flushAll();
	}

	/**
	 * Scoped listing for one top-level security domain. A domain that is not its own root is
	 * rejected with its typed GUID and name as parameters.
	 */
	private IdentitySource[] getIdentitySources( GUID securityDomainID, byte identitysrcType)
    throws InvalidArgumentException,DataNotFoundException, UnexpectedDataStoreException {

    ArrayList idSrcList = new ArrayList ();
    GUID top_dom_id = securityDomainAdmin.getSecurityDomainRootId(securityDomainID);
    if (!securityDomainID.equals(top_dom_id)) {
        String msg = "SecurityDomain is not a top-level domain";
        SecurityDomain sd = securityDomainAdmin.trustedLookup(securityDomainID);
        String params [] = new String [2];
        params[0] = sd.getKey().getTypedGuid();
        params[1] = sd.getName();
        throw new InvalidArgumentException(msg,"TOPLEVEL_SECURITY_DOMAIN_REQ", params);
    }
    else {
	    // get all associated identity sources.
    	try {
    		// true gives full objects. false means the caller is an administrator of this root
    		// domain without attribute READ, and only reduced copies are returned. An
    		// InsufficientPrivilegeException here gives an empty array.
    		boolean canSeeFullAttrInfo = canViewFullAttributeDefinition(securityDomainID);
    		// with full attribute read access, return the identity sources as they are
    		Collection securityDomainsIdentitySources = securityDomainAdmin.trustedGetIdentitySources(securityDomainID );
    		if( !securityDomainsIdentitySources.isEmpty() ) {
    			// The toArray call requires every element of the domain's collection to be an
    			// IMSGUID. Any other element type raises ArrayStoreException.
    			IMSGUID[] idsrc_guids = (IMSGUID[]) securityDomainsIdentitySources.toArray(new IMSGUID[securityDomainsIdentitySources.size()]);

    			if (canSeeFullAttrInfo) {
    				for( IMSGUID guid : idsrc_guids ) {
    					IdentitySource idsrc = trustedLookup(guid);

    					// continue inside the switch applies to the enclosing for loop. With
    					// RT_SRC, an administrative source hits continue and is skipped; with
    					// ALL_SRC, the default branch keeps every source.
    					switch (identitysrcType) {
    					case ADMIN_SRC:
    						if (idsrc.isRuntimeOnly() ) {
    							continue;
    						}
    						break;
    					case RT_SRC:
    						if( !idsrc.isRuntimeOnly() ) {
    							continue;
    						}
    						break;
    					default:
    						break;
    					}
    					idSrcList.add(idsrc);
    				}
    			} else {

    				IdentitySource info = null;
    				for( IMSGUID guid : idsrc_guids ) {
    					IdentitySource idsrc = trustedLookup(guid);

    					switch (identitysrcType) {
    					case ADMIN_SRC:
    						if (idsrc.isRuntimeOnly() ) {
    							continue;
    						}
    						break;
    					case RT_SRC:
    						if( !idsrc.isRuntimeOnly() ) {
    							continue;
    						}
    						break;
    					default:
    						break;
    					}
    					// The reduced copy carries only name, GUID, source type, internal flag and
    					// password-disabled flag. Mappings, filters and connection settings are
    					// left out.
    					info =  new IdentitySource(); // copy only nonadmin viewable info
    					info.setName(idsrc.getName());
    					info.setGuid(idsrc.getGuid());
    					info.setSrcType(idsrc.getSrcType());
    					info.setInternal(idsrc.isInternal());
    					info.setPrincipalPasswordDisabled(idsrc.isPrincipalPasswordDisabled());
    					idSrcList.add(info);
    				}
    			}
    		}
    	} catch (InsufficientPrivilegeException ie) {
    		//Do nothing return empty array.
    		return new IdentitySource[0];
    	}
     }

    return (IdentitySource[])  idSrcList.toArray(new IdentitySource[idSrcList.size()]);
}

    /**
     * Unscoped listing. The GUID array is cached under GET_IS_CACHE_KEY, and each source is then
     * resolved through trustedLookup and its own cache entry.
     */
    private IdentitySource [] trustedGetIdentitySources(byte identitysrcType) throws UnexpectedDataStoreException {

        ArrayList idSrcList = new ArrayList ();
        GUID[] retval = null;

        try {
            retval = (GUID[]) identitySourceCache.get(GET_IS_CACHE_KEY, -1);
        } catch (IMSCacheEntryNeedsRefreshException e) {
        	boolean failed = true;
        	try {
	            IdentitySource[] idsrcs = identitySourceSQLDAO.getIdentitySources();
	            retval = new GUID[idsrcs.length];
	            for (int i = 0; i < idsrcs.length; i++) {
	                // Each GUID is rebuilt from its id string as an IMSGUID before the array is
	                // cached.
	                retval[i] = new IMSGUID(idsrcs[i].getGuid().getId());
	            }
	            identitySourceCache.put(GET_IS_CACHE_KEY, retval);
	            failed = false;
        	} finally {
	           	if (failed) {
	           		identitySourceCache.cancelUpdate(GET_IS_CACHE_KEY);
	           	}
            }
        }

        if( null != retval ) {
            IdentitySource idsrc = null;
            for (GUID id: retval) {
                try {
                    // A source deleted since the GUID list was cached throws DataNotFoundException
                    // and is skipped, so the result can be shorter than the cached list.
                    idsrc = trustedLookup(id);
                    switch (identitysrcType) {
                    case ADMIN_SRC:
                        if (idsrc.isRuntimeOnly() ) {
                            continue;
                        }
                        break;
                    case RT_SRC:
                        if( !idsrc.isRuntimeOnly() ) {
                            continue;
                        }
                        break;
                    default:
                        break;
                    }
                    idSrcList.add(idsrc);
                } catch( DataNotFoundException ig) {
                    // do nothing
                }
              }
        }
        return (IdentitySource []) idSrcList.toArray(new IdentitySource[idSrcList.size()]);
    }

    /**
     * Reads every source straight from SQL rather than through the cache. Each source whose
     * runtime source equals refid's GUID has that reference cleared, is updated, audited with
     * refid as the original, and has its cache entry flushed.
     */
    private void removeRTSourceRef(IdentitySource refid) {
        IdentitySource idSources[] =  identitySourceSQLDAO.getIdentitySources();
        for (int i = 0 ; i < idSources.length; i++) {
            if( null != idSources[i].getRuntimeSource()
                    && idSources[i].getRuntimeSource().equals(refid.getGuid())) {
                try {
                    idSources[i].setRuntimeSource(null);
                    // Duplicate and invalid-argument failures on one source are ignored and the
                    // scan continues. That source then keeps its reference.
                    identitySourceSQLDAO.update(idSources[i]);
                    log(AdminActionKey.UPDATE_IDENTITY_SOURCE, refid, idSources[i]);
                    this.identitySourceCache.flushEntry(idSources[i].getGuid().getId());
                }
              catch (DuplicateDataException e) {
                // do nothing
                } catch (InvalidArgumentException e) {
                    // do nothing
                }

            }
        }
    }

    /**
     * Creates one mapping per core attribute definition for the newly stored source. The source's
     * GUID must already be set.
     */
    private void addAttributeMappings(IdentitySource identitySource) throws InsufficientPrivilegeException, InvalidArgumentException {
        AttributeDefinition[] adefs = attrDefAdmin.trustedGetCoreAttributes();
        for (AttributeDefinition adef: adefs) {
            setMapping(identitySource, adef);
        }
    }

    /**
     * Uses the physical name from the source's core mapping, or the attribute's own name when
     * there is none. For example, a core attribute X with no mapping is mapped to X.
     */
    private void setMapping(IdentitySource identitySource, AttributeDefinition adef) throws InsufficientPrivilegeException, InvalidArgumentException {
        try {
            String phyName = identitySource.getCoreMapping(adef.getDomainObjectType(), adef.getName());
            if (phyName != null) {
                attrDefAdmin.addMapping(adef.getGuid(),  identitySource.getGuid(), phyName);
            } else {
                attrDefAdmin.addMapping(adef.getGuid(),  identitySource.getGuid(), adef.getName());
            }
        } catch(DataNotFoundException e) {
            // Both failure kinds are rethrown as InvalidArgumentException with the original
            // message, key and parameters.
            throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), e.getParameters());
        } catch(InvalidArgumentException e) {
            throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), e.getParameters());
        }

    }

    /**
     * Adds a mapping when it is new or differs ignoring case, and deletes one that was removed.
     * When both are null, the attribute is skipped.
     */
    private void updateAttributeMappings(IdentitySource currentIdentitySource, IdentitySource updatedIdentitySource) throws InsufficientPrivilegeException,
        DataNotFoundException, InvalidArgumentException {
        AttributeDefinition[] adefs = attrDefAdmin.trustedGetCoreAttributes();
        for (AttributeDefinition adef: adefs) {
            String curr = currentIdentitySource.getCoreMapping(adef.getDomainObjectType(), adef.getName());
            String upd  = updatedIdentitySource.getCoreMapping(adef.getDomainObjectType(), adef.getName());

            // For example: curr "mail" and upd "Mail" compare equal ignoring case, so nothing
            // changes. curr "mail" and upd "email" add a mapping. curr "mail" and upd null delete
            // it.
            if (null == curr && null == upd) {
                continue;
            }
            else if (null != upd && (null == curr || !curr.equalsIgnoreCase(upd))) {
                attrDefAdmin.addMapping(adef.getGuid(), updatedIdentitySource.getGuid(), upd);
            }
            else if (null != curr && null == upd) {
                attrDefAdmin.deleteMapping(adef.getGuid(), updatedIdentitySource.getGuid());
            }
        }
    }


    /**
     * Deletes the mappings of every attribute definition returned for this source, with no object
     * type filter. Mappings already missing are ignored.
     */
    private void removeAttributeMappings(GUID sourceGuid) throws InsufficientPrivilegeException, InvalidArgumentException {
        AttributeDefinition[] adefs = attrDefAdmin.trustedGetAttributesForIdentitySource(sourceGuid, null, true);
        for (AttributeDefinition adef: adefs) {
            try {
                attrDefAdmin.deleteMapping(adef.getGuid(), sourceGuid);
            } catch (DataNotFoundException e) {
                // do nothing
            }
        }
    }

    /**
     * Resolves the current principal's security domain and returns that domain's root. The cast
     * requires the current principal to be of that principal type.
     */
    private GUID findRootSecurityDomainForAdmin() throws DataNotFoundException, UnexpectedDataStoreException {
        RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        // A principal that cannot be found propagates as DataNotFoundException. A missing root is
        // reported as UnexpectedDataStoreException.
        GUID guid = principalAdmin.trustedLookup(principal.getGuid()).getSecurityDomain();
        try {
            return securityDomainAdmin.getSecurityDomainRootId(guid);
        } catch (DataNotFoundException e) {
        	throw new UnexpectedDataStoreException("Failed to find root for visible security domain");
        }
    }

    /**
     * Applies only to AD sources with a default group type set. The value must equal one of the
     * three group type constants, ignoring case.
     */
    private void validateDefaultGroupValue(IdentitySource idnSrc) throws InvalidArgumentException {
        if (idnSrc.isAD() && idnSrc.getDefaultADGroupType() != null) {
            if (!idnSrc.getDefaultADGroupType().equalsIgnoreCase(Group.ADS_GROUP_TYPE_GLOBAL_GROUP)
                    && !idnSrc.getDefaultADGroupType().equalsIgnoreCase(Group.ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP)
                    && !idnSrc.getDefaultADGroupType().equalsIgnoreCase(Group.ADS_GROUP_TYPE_UNIVERSAL_GROUP)) {
                throw new InvalidArgumentException(
                        "The specified default active directory group type is invalid",
                        "IDENTITY_SOURCE_INVALID_ADGROUP_TYPE");
            }
        }
    }

    /**
     * A false result from the audit log aborts the caller with AuditLogFailureException, even
     * though the data change has already been made.
     */
    private void log(AdminActionKey action, IdentitySource identitySource) {
        if(!auditLog.logAdminEvent(action, identitySource.getDomainObjectDetails())) {
            throw new AuditLogFailureException();
        }
    }

    /**
     * Records the referencing source's state before and after its runtime-source reference was
     * cleared. A failed write throws like the single-object variant.
     */
    private void log(AdminActionKey action, IdentitySource original, IdentitySource modified) {
        if(!auditLog.logAdminEvent(action, original.getDomainObjectDetails(), modified.getDomainObjectDetails())) {
            throw new AuditLogFailureException();
        }
    }




    /**
     * Only global access on IDENTITY_SOURCE is checked. The identity source is used only for the
     * audit details of a denial. The method returns true or throws, never false.
     */
    private boolean checkAccess(String operation, IdentitySource identitySource, AdminActionKey adminActionKey) throws InsufficientPrivilegeException {
        ResourceData resData = new ResourceData();
        resData.setAdminResource("IDENTITY_SOURCE");
        boolean anytask = authz.checkAccess(operation, resData);
         if(!anytask) {
            auditLog.logAdminEvent(adminActionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, identitySource.getDomainObjectDetails(), null);
            throw new InsufficientPrivilegeException(
                    "Requested " + operation + " identity source action unauthorized",
                    "INSUFFICIENT_PRIVILEGE", null);
        }
        return true;
    }

    /**
     * Given a security domain GUID. Returns true when the caller may READ attributes in that
     * domain. Returns false when the caller is an administrator whose root domain is that domain.
     * Throws InsufficientPrivilegeException otherwise.
     */
    private boolean canViewFullAttributeDefinition(GUID sourceGuid) throws InsufficientPrivilegeException {
        ResourceData resourceData = new ResourceData();
        resourceData.setAdminResource("ATTRIBUTE");
        resourceData.setSecurityDomain(sourceGuid);
        boolean anytask = authz.checkAccess("READ", resourceData);
        if (!anytask) {
            RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
            try {
                if (!authz.isAdmin() || !sourceGuid.equals(findRootSecurityDomainForAdmin())) {
                    throw new InsufficientPrivilegeException(principal.getName() + " does not have any administrative roles");
                }
            } catch (DataNotFoundException e) {
                // A principal that cannot be resolved is reported as SystemException, which is
                // unchecked, instead of a privilege error.
                throw new SystemException(principal.getName() + " does not exist or is not associated with a security domain", e);
            }
        }
        return anytask;
    }

    /**
     * Principal mappings are built before group mappings. A missing core mapping in either is
     * reported as UnexpectedDataStoreException.
     */
    private void injectAttributeMappings(IdentitySource identitySource) throws UnexpectedDataStoreException {
        try{
            injectPrincipalMap(identitySource);
            injectGroupMap(identitySource);
        } catch (DataNotFoundException e_dnf) {
            throw new UnexpectedDataStoreException("COREMGT_NO_ATTRIBUTE_MAPPING", e_dnf);
        }
    }

    /**
     * Fills the principal-side lookup tables of the source. It builds logical-to-physical and
     * reverse maps, intrinsic subsets, the sets of core logical and physical names, and sample
     * values keyed by physical name.
     */
    private void injectPrincipalMap(IdentitySource identitySource) throws DataNotFoundException {
        Map<String, String> principalMap = new HashMap<String, String>();
        Map<String, String> principalReverse = new HashMap<String, String>();
        Map types = new HashMap();
        Map<String, String> intrinsicMap = new HashMap<String, String>();
        Map<String, String> intrinsicReverse = new HashMap<String, String>();
        Set<String> principalCoreLogical = new HashSet<String>();
        Set<String> principalCorePhysical = new HashSet<String>();
        AttributeDefinition[] attrDefs1 = null;
        attrDefs1 = attrDefAdmin.trustedGetAttributesForIdentitySource(identitySource.getGuid(), "PRINCIPAL", true);

        if (identitySource.isInternal()) {
            // Internal sources also get the intrinsic attributes of their security domain,
            // appended after the source's own principal attributes.
            AttributeDefinition[] attrDefs2 = attrDefAdmin.trustedGetIntrinsicAttributes(identitySource.getSecurityDomainGuid());
            if (attrDefs2 != null) {
                AttributeDefinition[] attrDefsCombined = new AttributeDefinition[attrDefs1.length + attrDefs2.length];
                System.arraycopy(attrDefs1, 0, attrDefsCombined, 0, attrDefs1.length);
                System.arraycopy(attrDefs2, 0, attrDefsCombined, attrDefs1.length, attrDefs2.length);
                attrDefs1 = attrDefsCombined;
            }
        }

        for (int i = 0; i < attrDefs1.length; i++) {
            String logical = attrDefs1[i].getName();
            String physical = null;
            try
            {
                physical = attrDefAdmin.trustedLookupMapping(attrDefs1[i].getGuid(), identitySource.getGuid());
            } catch (DataNotFoundException e) {
                // A missing mapping for a core attribute is an error
                if (attrDefs1[i].isCoreAttribute()) {
                    throw e;
                } else {
                    // non-core attributes without a mapping are logged and skipped
                    auditLog.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.WARN, ReasonKey.CONFIG_VALUE_NOT_DEFINED,
                            "COREMGT_NO_ATTRIBUTE_MAPPING", attrDefs1[i].getGuid().toString(), identitySource.getGuid().toString());
                    continue;
                }
            }

            // Physical names are lower-cased for every non-SQL source, so "givenName" becomes
            // "givenname" in the maps.
            if (!identitySource.isSQL()) {
                physical = physical.toLowerCase();
            }
            principalMap.put(logical, physical);
            // If two logical names share one physical name, the later definition wins in the
            // reverse map.
            principalReverse.put(physical, logical);

            if (attrDefs1[i].isIntrinsic()) {
                intrinsicMap.put(logical, physical);
                intrinsicReverse.put(physical, logical);
            }
            if (attrDefs1[i].isCoreAttribute()) {
                // The core mapping is looked up a second time, so it stores the physical name as
                // held by the attribute administration rather than the lower-cased value put in
                // the maps.
                identitySource.setCoreMapping(
                        attrDefs1[i].getDomainObjectType(),
                        attrDefs1[i].getName(),
                        attrDefAdmin.trustedLookupMapping(attrDefs1[i].getGuid(), identitySource.getGuid())
                );

                // Add additional principal core mappings
                principalCoreLogical.add(logical);
                principalCorePhysical.add(physical);
            }

            if (!attrDefs1[i].isCoreAttribute()) {
                // For non-core attributes the data type code selects a sample value (Date,
                // Integer, Float or Boolean). Any other code maps to an empty String.
                if (attrDefs1[i].getDataType() == '\u01f8') {
                    types.put(physical, new Date());
                } else if (attrDefs1[i].getDataType() == '\u01f5') {
                    types.put(physical, new Integer(0));
                } else if (attrDefs1[i].getDataType() == '\u01f6') {
                    types.put(physical, new Float(0));
                } else if (attrDefs1[i].getDataType() == '\u01f4') {
                    types.put(physical, new Boolean(false));
                } else {
                    types.put(physical, new String());
                }
            }
        }
        identitySource.setPrincipalMappings(principalMap);
        identitySource.setPrincipalReverseMappings(principalReverse);
        identitySource.setPrincipalTypes(types);
        identitySource.setPrincipalCoreLogical(principalCoreLogical);
        identitySource.setIsPrincipalCorePhysical(principalCorePhysical);
        identitySource.setPrincipalIntrinsicMappings(intrinsicMap);
        identitySource.setPrincipalIntrinsicReverseMappings(intrinsicReverse);
    }

    /**
     * Fills the group-side maps in the same way as the principal side, but without intrinsic
     * attributes.
     */
    private void injectGroupMap(IdentitySource identitySource) throws DataNotFoundException {
        AttributeDefinition[] attrDefs1 = attrDefAdmin.trustedGetAttributesForIdentitySource(identitySource.getGuid(), "GROUP", true);
        Map<String, String> groupMap = new HashMap<String, String>();
        Map<String, String> groupReverse = new HashMap<String, String>();
        Set<String> groupCorePhysicalSet = new HashSet<String>();
        Map groupTypes = new HashMap();

        for (int i = 0; i < attrDefs1.length; i++) {
            String logical = attrDefs1[i].getName();
            String physical = null;

            try
            {
                physical = attrDefAdmin.trustedLookupMapping(attrDefs1[i].getGuid(), identitySource.getGuid());
            } catch (DataNotFoundException e) {
                // A missing mapping for a core attribute is an error
                if (attrDefs1[i].isCoreAttribute()) {
                    throw e;
                } else {
                    // non-core attributes without a mapping are logged and skipped
                    auditLog.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.WARN, ReasonKey.CONFIG_VALUE_NOT_DEFINED,
                            "COREMGT_NO_ATTRIBUTE_MAPPING", attrDefs1[i].getGuid().toString(), identitySource.getGuid().toString());
                    continue;
                }
            }

            if (!identitySource.isSQL()) {
                physical = physical.toLowerCase();
            }

            if (attrDefs1[i].isCoreAttribute()) {
                // Unlike the principal side, the core mapping here receives the lower-cased
                // physical name for non-SQL sources.
                identitySource.setCoreMapping(
                        attrDefs1[i].getDomainObjectType(),
                        logical,
                        physical
                );
                groupCorePhysicalSet.add(physical);
            }

            if (!attrDefs1[i].isCoreAttribute()) {
                // Same data type selection as the principal side. Unmatched codes map to an empty
                // String.
                if (attrDefs1[i].getDataType() == '\u01f8') {
                    groupTypes.put(physical, new Date());
                } else if (attrDefs1[i].getDataType() == '\u01f5') {
                    groupTypes.put(physical, new Integer(0));
                } else if (attrDefs1[i].getDataType() == '\u01f6') {
                    groupTypes.put(physical, new Float(0.0));
                } else if (attrDefs1[i].getDataType() == '\u01f4') {
                    groupTypes.put(physical, new Boolean(false));
                } else {
                    groupTypes.put(physical, new String(""));
                }
            }
            groupMap.put(logical, physical);
            groupReverse.put(physical, logical);
        }

        identitySource.setGroupMappings(groupMap);
        identitySource.setGroupReverseMappings(groupReverse);
        identitySource.setIsGroupCorePhysical(groupCorePhysicalSet);
        identitySource.setGroupTypes(groupTypes);
    }

    public GUID trustedGetIdentitySourceWithDN( DNGUID dnGUID)
    throws DataNotFoundException, UnexpectedDataStoreException {
    	// Only administrative LDAP sources are passed on. The LDAP data access object chooses the
    	// source that matches the DN, and its GUID is returned.
    	ArrayList list = new ArrayList();
        IdentitySource[] idSrcs = trustedGetIdentitySources((byte)ADMIN_SRC);
        for (int i = 0; i < idSrcs.length ; i ++) {
        	if (idSrcs[i].isLDAP()) {
        		list.add(idSrcs[i]);
        	}
        }
        idSrcs = (IdentitySource[]) list.toArray(new IdentitySource[list.size()]);
    	return identitySourceLDAPDAO.getIdentitySourceWithDN(idSrcs, dnGUID).getGuid();
    }

    /**
     * Only LDAP sources are checked. The group RDN must be cn, and the principal RDN must be cn or
     * uid, both ignoring case. A null RDN passes. The group RDN is checked first, so only its
     * error is reported when both are wrong.
     */
    private void validateRDN(IdentitySource idnSrc) throws InvalidArgumentException{
    	if (!idnSrc.isLDAP()) {
    		return;
    	}
    	if (idnSrc.getGroupMapRDN() != null && !idnSrc.getGroupMapRDN().equalsIgnoreCase("cn")) {
    		throw new InvalidArgumentException(
                    "The specified group RDN is invalid",
                    "INVALID_GROUP_RDN", idnSrc.getGroupMapRDN());
    	} else if (idnSrc.getPrincipalMapRDN() != null
    			&& !idnSrc.getPrincipalMapRDN().equalsIgnoreCase("cn")
    			&& !idnSrc.getPrincipalMapRDN().equalsIgnoreCase("uid")){
    		throw new InvalidArgumentException(
                    "The specified principal RDN is invalid",
                    "INVALID_PRINCIPAL_RDN", idnSrc.getPrincipalMapRDN());
    	}
    }

    public String getIdentitySourceUrl(GUID guid)
    	throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException {

    	// A caller without global READ gets null rather than an exception.
    	ResourceData resData = new ResourceData();
        resData.setAdminResource("IDENTITY_SOURCE");
        if (!authz.checkAccess("READ", resData)) {
        	return null;
        }
        return trustedGetIdentitySourceUrl(guid);
    }
	public String trustedGetIdentitySourceUrl(GUID guid)
		throws DataNotFoundException, UnexpectedDataStoreException {
		String url = null;
        // Has no access check. The URL comes from the LDAP data access object whatever the source
        // type.
        IdentitySource idsrc = trustedLookup(guid);
		url = this.identitySourceLDAPDAO.getURL(idsrc);
		return url;
	}


	public String getExternalIdentifierForDN(
			IdentitySource idSrc, String userDN) throws DataNotFoundException,
			UnexpectedDataStoreException, InvalidArgumentException {
		 // Delegates straight to the LDAP data access object, with no access check and no cache
		 // lookup.
		 return this.identitySourceLDAPDAO.getExternalIdentifierForDN(idSrc, userDN);
	}

    public void setBatchProcessor(BatchJobProcessor batchProcessor) {
        this.batchProcessor = batchProcessor;
    }


    public void setConfigService(ConfigurationService configService) {
        this.configService = configService;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    /**
     * Read straight from the SQL data access object, bypassing both the cache and any access
     * check.
     */
    public GUID getInternalIdentitySourceGuid(){
    	return identitySourceSQLDAO.getInternalIdentitySourceGuid();
    }
}
