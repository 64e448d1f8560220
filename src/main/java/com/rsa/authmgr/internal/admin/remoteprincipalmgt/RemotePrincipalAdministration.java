package com.rsa.authmgr.internal.admin.remoteprincipalmgt;

import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipalAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

/**
 * Defines the contract for the remote principal administration component. This component provides access to the
 * functionality pertaining to remote principals.
 * 
 */
public interface RemotePrincipalAdministration {

    /**
     * The bean name for the Spring Bean Factory.
     */
    static final String BEAN_NAME = "RemotePrincipalAdministration";

    /**
     * Adds a new remote principal.
     *
     * @param principal
     *            contains the data to be added
     * @return the GUID of the added remote principal
     */
    GUID add(RemotePrincipal principal)
            throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException;

    /**
     * Deletes the remote principal with the provided ID.
     *
     * @param principalId
     *            identifies the object to be deleted
     */
    void delete(GUID principalId)
            throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException;

    /**
     * Retrieves the remote principal with the provided ID.
     *
     * @param principalId
     *            identifies the object to be retrieved
     * @return the remote principal data
     */
    RemotePrincipal lookup(GUID principalId)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * Retrieves the remote principal with the provided ID.
     *
     * @param principalId
     *            identifies the object to be retrieved
     * @return the remote principal data
     */
    RemotePrincipal lookupProxy(GUID principalId)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * Updates the remote principal having the provided ID.
     *
     * @param existingRemotePrincipal
     *            contains existing remote principal data
     * @param newRemotePrincipal
     *            contains the updated remote principal data
     */
    void update(RemotePrincipal existingRemotePrincipal, RemotePrincipal newRemotePrincipal)
            throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException,
            DuplicateDataException, InvalidArgumentException;

    /**
     * Returns an array of remote principals based on the provided filter.
     *
     * @param filter
     *            specifies the search condition
     * @param sortBy
     *            specifies the criteria on which the data will be sorted
     * @param sortOrder
     *            specifies the sort order (Ascending|Descending)
     * @param maxRows
     *            specifies the number of resulting principals
     * @return an array of {@link RemotePrincipal} objects
     */
    RemotePrincipal[] search(Filter filter, String sortBy, String sortOrder, int maxRows)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException;

    /**
     * Returns an array of available remote principals based on the provided filter.
     *
     * @param trustedUserGroupID
     *            specifies the {@link TrustedUserGroup} id
     * @param filter
     *            specifies the search condition
     * @param sortBy
     *            specifies the criteria on which the data will be sorted
     * @param sortOrder
     *            specifies the sort order (Ascending|Descending)
     * @param maxRows
     *            specifies the number of resulting principals
     * @return an array of {@link RemotePrincipal} objects
     */
    RemotePrincipal[] searchAvailableRemotePrincipalsByTrustedUserGroupID(GUID trustedUserGroupID, Filter filter,
            String sortBy, String sortOrder, int maxRows)
                    throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException,
                    InsufficientPrivilegeException;

    /**
     * Returns an array of {@link TrustedUserGroup}s that the principal with the given <code>principalID</code>
     * can impersonate as.
     * 
     * @param principalID
     *            specifies the {@link RemotePrincipal} id
     * @return an array of {@link TrustedUserGroup} objects
     */
    TrustedUserGroup[] searchTrustedUserGroupsByRemotePrincipalID(GUID principalID) throws DataNotFoundException,
            UnexpectedDataStoreException, InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Sets the {@link RemotePrincipalAccess} instance.
     *
     * @param remotePrincipalAccess
     *            the data access object to use
     */
    void setAccess(RemotePrincipalAccess remotePrincipalAccess);

}
