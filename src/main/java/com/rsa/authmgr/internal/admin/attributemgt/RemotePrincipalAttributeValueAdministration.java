package com.rsa.authmgr.internal.admin.attributemgt;

import com.rsa.authmgr.internal.admin.attributemgt.dal.RemotePrincipalAttributeValue;
import com.rsa.authmgr.internal.admin.attributemgt.dal.RemotePrincipalAttributeValueAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * Service Interface to access RemotePrincipalAttributeValue objects.
 *
 */
public interface RemotePrincipalAttributeValueAdministration
{
    String BEAN_NAME = "RemotePrincipalAttributeValueAdministration";

    /**
     * @param logicalId the logical id of the desired RemotePrincipalAttributeValue object
     * @return a RemotePrincipalAttributeValue object with the logical id specified
     * @throws DataNotFoundException if no RemotePrincipalAttributeValue object is found for the logical id
     * @throws InsufficientPrivilegeException if the administrator does not have the required privilege
     *             or if the requester is trying to perform cross security domain operation.
     */
    RemotePrincipalAttributeValue lookup(GUID logicalId) throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * search remote principal attribute
     *
     * @param filter The valid filter. Note that key name may be the name of object field and not the name of column in
     *            database.
     * @param maxResults the maximum number of records to return.
     * @return Collection of RemotePrincipalAttributeValue object(s)
     * @throws InsufficientPrivilegeException if the administrator does not have the required privilege
     *             or if the requester is trying to perform cross security domain operation.
     * @throws DataNotFoundException if there are no records
     * @throws InvalidArgumentException if the filter or maxResults not correct.
     * @throws IllegalArgumentException if the filter contains a field that does not exist in the entity
     */
    Collection<RemotePrincipalAttributeValue> search(Filter filter, int maxResults)
        throws UnexpectedDataStoreException,
        InsufficientPrivilegeException,
        DataNotFoundException,
        InvalidArgumentException;

    /**
     * Update the attributes of a remote repository principal. Assigned values overwrite values set previously. Values not
     * permitted by the attribute definition are removed.
     *
     * @param remotePrincipalId logicalId of principal
     * @param attributes a set of valid attributes to be updated to the remote principal. Attributes must have
     * logicalId set to assign to principal.
     * @throws InsufficientPrivilegeException if the administrator does not have the required privilege
     *             or if the requester is trying to perform cross security domain operation.
     * @throws InvalidArgumentException if there are no valid attributes in <code>attributes</code>.
     * @throws ConcurrentUpdateException if the version does not match the latest version in the database
     * @throws DuplicateDataException if any of the attribute to be updated already exists in the database
     * @throws ObjectInUseException if attribute definition, being added as a legit attrValue, is intended to delete
     *             synchronously.
     */
    void update(GUID remotePrincipalId, Collection<RemotePrincipalAttributeValue> attributes)
        throws InsufficientPrivilegeException,
        ConcurrentUpdateException,
        DataNotFoundException,
        DuplicateDataException,
        InvalidArgumentException,
        ObjectInUseException;

    /**
     * Wire up RemotePrincipalAttributeValueAccess bean.
     *
     * @param ld the access bean to use
     */
    void setAccess(RemotePrincipalAttributeValueAccess ld);
}
