package com.rsa.authmgr.internal.admin.attributemgt;

import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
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
 * Service Interface to access AttributeDefinition objects.
 *
 */
public interface AttributeDefinitionAdministration
{
    /**
     * BEAN_NAME is the bean name of the service.
     */
    String BEAN_NAME = "AttributeDefinitionAdministration";

    /**
     * Add a new AttributeDefinition to the Attribute Definition store. Add operation is allowed only within the context
     * of same security domain.
     *
     * @param attrDefinition the definition of the attribute
     * @return the guid of the created attribute definition
     * @throws InsufficientPrivilegeException if the administrator does not have the required privilege
     *             or if the requester is trying to perform cross security domain operation.
     * @throws DuplicateDataException if an attribute Definition with the same name exists
     * @throws InvalidArgumentException if the mandatory fields (AttrDefinitionId, AttrType and AttrName) are not
     *             populated
     * @throws DataNotFoundException if the AttrCategory is not found
     * @throws ConcurrentUpdateException if the rowVersion and the version in the database do not match
     */
    GUID add(AttributeDefinition attrDefinition) throws InsufficientPrivilegeException, DuplicateDataException,
            InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;

    /**
     * Update an existing AttributeDefinition with the one provided. Update operation is allowed only within the context of
     * same security domain.
     *
     * @param defn the attribute definition to be updated
     * @throws InsufficientPrivilegeException if the administrator does not have the required privilege,
     *             or if the requester is trying to perform cross security domain operation.
     * @throws DataNotFoundException if the defn does not exist
     * @throws ConcurrentUpdateException if the version does not match the latest version in the database
     * @throws DuplicateDataException if an attribute Definition with the same name exists
     * @throws InvalidArgumentException if the mandatory fields (AttrDefinitionId, AttrType and AttrName) are not
     *             populated
     */
    void update(AttributeDefinition defn) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException,
            InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Returns an attribute with the given GUID or throws an exception if the attribute definition is not found
     *
     * @param logicalId the guid of the requested attribute definition
     * @return the requested attribute definition
     * @throws InsufficientPrivilegeException if the caller does not have the required privilege
     *             or if the requester is trying to perform cross security domain operation.
     * @throws DataNotFoundException if the guid does not match any attribute definition
     */
    AttributeDefinition lookup(GUID logicalId) throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Delete the AttributeDefinition for the given logicalId
     *
     * @param logicalId the guid of the attribute definiton to delete
     * @throws InsufficientPrivilegeException if the administrator does not have the required privilege
     * or if the requester is trying to perform cross security domain operation.
     * @throws DataNotFoundException if the logicalId does not exist
     * @throws ConcurrentUpdateException if the rowVersion is different than the one in the database
     * @throws DuplicateDataException if attribute definition is attached to a PrincipalAttributeValue/TokenAttributeValue
     * @throws ObjectInUseException if attribute definition is referenced from another attribute definition
     */
    void delete(GUID logicalId)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            ObjectInUseException,
            InvalidArgumentException,
            ConcurrentUpdateException,
            DuplicateDataException;

    /**
     * Search for an AttributeDefinition using the provided filter.
     *
     * @param filter The valid filter. Note that key name may be the name of object field and not the name of column in
     *            database.
     * @param maxResults the maximum number of records to return.
     * @return Collection of AttributeDefinition object(s)
     * @throws InsufficientPrivilegeException if the administrator does not have the required privilege
     * @throws DataNotFoundException if there are no records
     * @throws InvalidArgumentException if the filter or maxResults not correct.
     * @throws IllegalArgumentException if the filter contains a field that does not exist in the entity
     */
    Collection<AttributeDefinition> search(Filter filter, int maxResults)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    /**
     * List all attribute definitons which are defined for the given category id.
     *
     * @param categoryId the category id whose definitions are to be fetched.
     * @return the collection of the selected attribute definitions
     * @throws DataNotFoundException if category id not exists
     * @throws UnexpectedDataStoreException if there is a data store failure
     * @throws InsufficientPrivilegeException if the administrator does not have the required privilege
     *             or if the requester is trying to perform cross security domain operation.
     */
     Collection<AttributeDefinition> listAllByCategory(String categoryId) throws DataNotFoundException,
            UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidArgumentException;

}
