package com.rsa.ims.admin;

import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;

/**
 * Identity source administration service. Methods prefixed "trusted" declare no
 * InsufficientPrivilegeException.
 */
public interface IdentitySourceAdministration {
    /**
     * Name under which an implementation of this interface is looked up as a bean.
     */
    public static final String BEAN_NAME = "IdentitySourceAdministration";

    public GUID add(IdentitySource identitySource)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DuplicateDataException,
            UnexpectedDataStoreException;

    /**
     * ObjectInUseException reports an identity source that is still referenced.
     */
    public void delete(GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            UnexpectedDataStoreException,
            ObjectInUseException,
            InvalidArgumentException;

    public void update(IdentitySource identitySource)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DuplicateDataException,
            DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * Overloads with realmGuid restrict the result to that realm. The RT variants form a separate
     * list from the plain variants.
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
     * Returns only GUIDs, not full IdentitySource objects.
     */
    public GUID[] getRTIdentitySourceReferrals(GUID realmGuid)
            throws InvalidArgumentException,
            DataNotFoundException,
            UnexpectedDataStoreException;

    public IdentitySource lookup(GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * The system cleanup job for identity sources is read and changed through the four methods
     * that follow.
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

    /**
     * Replaces the cleanup job's schedule with the given ScheduleJob.
     */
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
     * Resolves which identity source holds the entry named by the DN/GUID pair. An unmatched entry
     * yields DataNotFoundException.
     */
    public GUID trustedGetIdentitySourceWithDN(DNGUID dnGuid)
            throws UnexpectedDataStoreException,
            DataNotFoundException;

    public IdentitySource[] trustedGetIdentitySources(boolean flag)
            throws UnexpectedDataStoreException;

    /**
     * Checks whether the named attribute of the given type exists in the underlying store of that
     * identity source.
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

    public String trustedGetIdentitySourceUrl(GUID identitySourceGuid)
            throws DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * Maps a DN within the given identity source to its external identifier.
     */
    public String getExternalIdentifierForDN(IdentitySource identitySource, String dn)
            throws DataNotFoundException,
            UnexpectedDataStoreException,
            InvalidArgumentException;

    public IdentitySource getInternalIdentitySource()
            throws UnexpectedDataStoreException;

    public IdentitySource trustedGetInternalIdentitySource()
            throws UnexpectedDataStoreException;

    /**
     * Answers whether the named LDAP attribute holds several values in that identity source.
     */
    public boolean isLDAPAttributeMultiValued(GUID identitySourceGuid, String attributeName)
            throws DataNotFoundException,
            InvalidArgumentException,
            InsufficientPrivilegeException,
            UnexpectedDataStoreException;

    /**
     * Drops cached identity source data so later reads go to the store.
     */
    public void flushCaches();

    public GUID getInternalIdentitySourceGuid();
}
