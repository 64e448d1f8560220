/*
 * Declares identity source administration: adding, updating, deleting and looking up sources by
 * GUID or alias, and listing them overall or per realm. It also covers runtime listings and
 * referrals, cleanup scheduling, URL and attribute checks, security domain mappings for principal
 * DNs, source preferences and connection tests. No method prefixed trusted declares
 * InsufficientPrivilegeException. Realm-scoped listings add InvalidArgumentException and
 * DataNotFoundException to the UnexpectedDataStoreException that the realm-free listings declare.
 */
package com.rsa.ims.admin;

import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.admin.data.SecurityDomainMappingDTO;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.IdentitySourcePreference;
import com.rsa.ims.common.DNGUID;

public interface IdentitySourceAdministration {
    public static final String BEAN_NAME = "IdentitySourceAdministration";

    public GUID add(IdentitySource identitySource)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DuplicateDataException,
            UnexpectedDataStoreException;

    /**
     * Takes only the GUID. The overload near the end adds deleteLinkedObjects and has the same six
     * exceptions.
     */
    public void delete(GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            UnexpectedDataStoreException,
            ObjectInUseException,
            InvalidArgumentException,
            ConcurrentUpdateException;

    /**
     * Takes the whole IdentitySource rather than a GUID, and can throw both DuplicateDataException
     * and ConcurrentUpdateException.
     */
    public void update(IdentitySource identitySource)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DuplicateDataException,
            DataNotFoundException,
            UnexpectedDataStoreException,
            ConcurrentUpdateException;

    /**
     * Each of the three realm-free listings declares only UnexpectedDataStoreException;
     * getIdentitySources(boolean) adds a flag.
     */
    public IdentitySource[] getIdentitySources()
            throws UnexpectedDataStoreException;

    public IdentitySource[] getRTIdentitySources()
            throws UnexpectedDataStoreException;

    public IdentitySource[] getIdentitySources(boolean flag)
            throws UnexpectedDataStoreException;

    public IdentitySource[] getIdentitySources(GUID realmGuid)
            throws InvalidArgumentException,
            DataNotFoundException,
            UnexpectedDataStoreException;

    public IdentitySource[] getRTIdentitySources(GUID realmGuid)
            throws InvalidArgumentException,
            DataNotFoundException,
            UnexpectedDataStoreException;

    public IdentitySource[] getIdentitySources(GUID realmGuid, boolean flag)
            throws InvalidArgumentException,
            DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * Returns the referrals for the given realm as GUIDs only.
     */
    public GUID[] getRTIdentitySourceReferrals(GUID realmGuid)
            throws InvalidArgumentException,
            DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * Lookup by GUID declares no InvalidArgumentException. Lookup by alias does, as does the
     * validateBaseDN overload at the end.
     */
    public IdentitySource lookup(GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            UnexpectedDataStoreException;

    public IdentitySource lookup(String alias)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * The cleanup methods come as a group: a check, a disable call, and a read and an update of
     * the ScheduleJob.
     */
    public boolean isIdentitySourceSystemCleanupEnabled()
            throws InsufficientPrivilegeException,
            DataNotFoundException;

    public void disableIdentitySourceSystemCleanup()
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidConfigurationException,
            InvalidArgumentException;

    public ScheduleJob lookupIdentitySourceSystemCleanupSchedule()
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException;

    public void updateIdentitySourceSystemSchedule(ScheduleJob scheduleJob)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException;

    public GUID trustedGetSecurityDomain(GUID identitySourceGuid)
            throws DataNotFoundException,
            UnexpectedDataStoreException;

    public IdentitySource trustedLookup(GUID identitySourceGuid)
            throws DataNotFoundException,
            UnexpectedDataStoreException;

    public IdentitySource[] trustedGetIdentitySources()
            throws UnexpectedDataStoreException;

    /**
     * Takes a DNGUID and returns a GUID, declaring DataNotFoundException and
     * UnexpectedDataStoreException.
     */
    public GUID trustedGetIdentitySourceWithDN(DNGUID dnGuid)
            throws UnexpectedDataStoreException,
            DataNotFoundException;

    public IdentitySource[] trustedGetIdentitySources(boolean flag)
            throws UnexpectedDataStoreException;

    /**
     * Both this method and isLDAPAttributeMultiValued take a source GUID and an attribute name and
     * return a boolean, with the same four exceptions.
     */
    public boolean checkPhysicalAttribute(GUID identitySourceGuid, String attributeName, String attributeType)
            throws DataNotFoundException,
            InvalidArgumentException,
            InsufficientPrivilegeException,
            UnexpectedDataStoreException;

    public String getIdentitySourceUrl(GUID identitySourceGuid)
            throws DataNotFoundException,
            InsufficientPrivilegeException,
            InvalidArgumentException,
            UnexpectedDataStoreException;

    /**
     * Unlike getIdentitySourceUrl, this declares neither InsufficientPrivilegeException nor
     * InvalidArgumentException.
     */
    public String trustedGetIdentitySourceUrl(GUID identitySourceGuid)
            throws DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * Takes an IdentitySource object and a DN string rather than a source GUID.
     */
    public String getExternalIdentifierForDN(IdentitySource identitySource, String dn)
            throws DataNotFoundException,
            UnexpectedDataStoreException,
            InvalidArgumentException;

    /**
     * This method and its trusted twin declare only UnexpectedDataStoreException, while
     * getInternalIdentitySourceGuid declares none.
     */
    public IdentitySource getInternalIdentitySource()
            throws UnexpectedDataStoreException;

    public IdentitySource trustedGetInternalIdentitySource()
            throws UnexpectedDataStoreException;

    public boolean isLDAPAttributeMultiValued(GUID identitySourceGuid, String attributeName)
            throws DataNotFoundException,
            InvalidArgumentException,
            InsufficientPrivilegeException,
            UnexpectedDataStoreException;

    /**
     * Declares no checked exceptions.
     */
    public void flushCaches();

    public GUID getInternalIdentitySourceGuid();

    /**
     * Gives the guid of the NIS identity source.
     */
    public GUID trustedGetNISIdentitySource()
            throws DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * Gives the guid of the local OS identity source.
     */
    public GUID trustedGetLocalOSIdentitySource()
            throws DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * Tries a connection to an external SQL database of the given type.
     */
    public void testDBConnection(int type, String host, int port, String instance, String user, String password)
            throws InvalidArgumentException;

    /**
     * Gives the security domain mapping that applies to a principal DN of an LDAP identity source.
     */
    public SecurityDomainMappingDTO getMappedSecurityDomainDTO(GUID idSrcGuid, String principalDn)
            throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException;

    /**
     * Overload taking the IdentitySource itself. It declares only InvalidArgumentException, not
     * the DataNotFoundException and InsufficientPrivilegeException of the GUID form.
     */
    public SecurityDomainMappingDTO getMappedSecurityDomainDTO(IdentitySource identitySource, String principalDn)
            throws InvalidArgumentException;

    /**
     * Gives the security domain that a principal DN of the identity source maps to.
     */
    public GUID getMappedSecurityDomain(IdentitySource identitySource, String principalDn)
            throws InvalidArgumentException;

    /**
     * Reading and writing all mappings of one source both use SecurityDomainMappingDTO arrays.
     */
    public SecurityDomainMappingDTO[] getSecurityDomainMappings(GUID idSrcGuid)
            throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException;

    public void updateSecurityDomainMappings(GUID identitySourceGuid, SecurityDomainMappingDTO[] securityDomainMappings)
            throws InvalidArgumentException,
            InsufficientPrivilegeException,
            DataNotFoundException;

    /**
     * Searches identity sources by Filter and limit. Unlike the realm-free listings, it also
     * declares InsufficientPrivilegeException and DataNotFoundException.
     */
    public IdentitySource[] search(Filter filter, int limit)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException,
            DataNotFoundException;

    /**
     * The preferred order of the identity sources.
     */
    public IdentitySourcePreference getIdentitySourcePreferences()
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException;

    public IdentitySourcePreference trustedGetIdentitySourcePreferences()
            throws UnexpectedDataStoreException;

    /**
     * Declares ConcurrentUpdateException, which neither preference getter declares.
     */
    public void updateIdentitySourcePreferences(IdentitySourcePreference identitySourcePref)
            throws UnexpectedDataStoreException,
            InvalidArgumentException,
            InsufficientPrivilegeException,
            ConcurrentUpdateException;

    /**
     * Deletes the identity source; with deleteLinkedObjects its registered principals and groups
     * are unregistered first.
     */
    public void delete(GUID identitySourceGuid, boolean deleteLinkedObjects)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            UnexpectedDataStoreException,
            ObjectInUseException,
            InvalidArgumentException,
            ConcurrentUpdateException;

    /**
     * Looks the identity source up; with validateBaseDN the base DNs of an LDAP source are checked
     * in the directory.
     */
    public IdentitySource lookup(GUID identitySourceGuid, boolean validateBaseDN)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            UnexpectedDataStoreException,
            InvalidArgumentException;

    /**
     * Tests the connection of the identity source for this instance.
     */
    public com.rsa.ims.ldapslotmgt.TestResult testIdentitySourceConnectionByInstance(IdentitySource identitySource)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;
}
