/*
 * Declares the administration operations on AMPrincipal records, keyed by GUID: the GUID that add
 * returns is what lookup, update and delete take. Several operations come in plain,
 * runtime-prefixed and proxy-suffixed forms with the same parameters. Update methods take both the
 * prior and the new record rather than the new one alone, and they declare
 * ConcurrentUpdateException. Collaborators are supplied through setter methods rather than
 * constructor arguments. Alias lookups return the ims Principal type rather than AMPrincipal.
 */
package com.rsa.authmgr.internal.admin.principalmgt;

import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalDTO;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalEmergencyAccessDTO;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAccess;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAliasAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.da.Authorization;

public interface AMPrincipalAdministration {

    /**
     * A compile-time constant, so any class that reads it embeds the string value at compile time.
     */
    public static final String BEAN_NAME = "AMPrincipalAdministration";

    /**
     * Declares the same checked exceptions as the two-argument form, without the force flag.
     */
    public abstract GUID add(AMPrincipal amPrinc)
            throws InsufficientPrivilegeException,
            DuplicateDataException,
            InvalidArgumentException,
            DataNotFoundException;

    /**
     * The forceAdd flag is the only difference in the signature; the declared exceptions are
     * identical.
     */
    public abstract GUID add(AMPrincipal amPrinc, boolean forceAdd)
            throws InsufficientPrivilegeException,
            DuplicateDataException,
            InvalidArgumentException,
            DataNotFoundException;

    /**
     * Declares ObjectInUseException, which no lookup or update method in this interface declares.
     */
    public abstract void delete(GUID amPrincGUID)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            ObjectInUseException,
            InvalidArgumentException;

    /**
     * Declares no ConcurrentUpdateException, since it returns a record and does not change one.
     */
    public abstract AMPrincipal lookup(GUID amPrincGUID)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    /**
     * Same parameter, return type and exceptions as lookup.
     */
    public abstract AMPrincipal runtimeLookup(GUID amPrincGUID)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    /**
     * Not marked public abstract, but interface methods are implicitly both, so this changes
     * nothing.
     */
    AMPrincipal lookupProxy(GUID amPrincGUID)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    /**
     * oldAMPrinc carries the state the caller read, and newAMPrinc the state to write.
     */
    public abstract void update(AMPrincipal oldAMPrinc,
                                AMPrincipal newAMPrinc)
            throws InsufficientPrivilegeException,
            ConcurrentUpdateException,
            DataNotFoundException,
            DuplicateDataException,
            InvalidArgumentException;

    /**
     * Same signature and exceptions as the two-argument update.
     */
    public abstract void runtimeUpdate(AMPrincipal oldAMPrinc,
                                       AMPrincipal newAMPrinc)
            throws InsufficientPrivilegeException,
            ConcurrentUpdateException,
            DataNotFoundException,
            DuplicateDataException,
            InvalidArgumentException;

    /**
     * Adds a forceUpdate flag to the old-and-new pair; the declared exceptions are unchanged.
     */
    public abstract void update(AMPrincipal oldAMPrinc,
                                AMPrincipal newAMPrinc,
                                boolean forceUpdate)
            throws InsufficientPrivilegeException,
            ConcurrentUpdateException,
            DataNotFoundException,
            DuplicateDataException,
            InvalidArgumentException;

    /**
     * Declares no DataNotFoundException, so a missing alias is not reported through that
     * exception.
     */
    public abstract AMPrincipalAlias[] runtimeSearchAliasesByAgentId(
            String reqId, GUID agentGUID)
            throws InsufficientPrivilegeException,
            InvalidArgumentException;

    /**
     * Validate that the specified user account is a member of the specified
     * group.
     *
     * @param userGUID        GUID of the user account that needs to be tested for access.
     * @param resourceGUID    GUID of the group that the user needs to belong for access.
     * @param parentGroupGUID GUID of the parent group.
     * @throws DataNotFoundException - A user, group, parent group or condition in the database was not present
     *                               for the request.
     * @throws com.rsa.common.InsufficientPrivilegeException
     *                               - The specified user account isn't a member of the specified
     *                               group.
     */
    public abstract void validatePrincipalGroupMembership(GUID userGUID,
                                                          GUID resourceGUID, GUID parentGroupGUID)
            throws DataNotFoundException,
            InsufficientPrivilegeException;


    /**
     * Takes a DTO rather than a GUID and declares the widest set of exceptions, including
     * ObjectInUseException and GUID.UnknownGUIDTypeException.
     */
    public abstract void clearBadPasscodes(AMPrincipalDTO amPrincDTO)
            throws GUID.UnknownGUIDTypeException,
            UnexpectedDataStoreException,
            ConcurrentUpdateException,
            InsufficientPrivilegeException,
            DataNotFoundException,
            ObjectInUseException,
            DuplicateDataException,
            InvalidArgumentException;

    /**
     * Returns the count as an int; UnknownGUIDTypeException covers a GUID whose type is not
     * recognized.
     */
    public abstract int calculateBadPasscodes(GUID principalGUID)
            throws GUID.UnknownGUIDTypeException,
            InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    /**
     * These setters declare no exceptions.
     */
    public abstract void setAccess(AMPrincipalAccess access);

    public abstract void setAdminAuthorization(Authorization auth);

    public abstract void setPrincipalAdmin(PrincipalAdministration admin);

    public abstract void setTokenAdmin(
            TokenAdministration tokenAdmin);

    public abstract void setAmPrincipalAliasAccess(
            AMPrincipalAliasAccess aliasAccess);

    /**
     * The only method here that declares InvalidConfigurationException.
     */
    void updateAMPrincipalEmergencyAccessInfo(AMPrincipalEmergencyAccessDTO amPrincDTO)
            throws UnexpectedDataStoreException,
            ConcurrentUpdateException,
            InsufficientPrivilegeException,
            DataNotFoundException,
            ObjectInUseException,
            DuplicateDataException,
            InvalidArgumentException, InvalidConfigurationException;

    /**
     * Returns the emergency-access DTO for one principal GUID.
     */
    AMPrincipalEmergencyAccessDTO lookupAMPrincipalEmergencyAccessInfoProxy(GUID amPrincGUID)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    /**
     * Same argument and checked exceptions as add(AMPrincipal).
     */
    GUID addWithEvictOnError(AMPrincipal amPrinc) throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException,
            DuplicateDataException;

    Principal lookupByAlias(String alias) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * Scopes the alias search by identity source GUID and realm GUID, and takes a maxResults
     * count.
     */
    Principal[] searchByAlias(GUID identitySourceGUID, GUID realmGuid, String alias, int maxResults) throws
            InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
}
