package com.rsa.ims.admin.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Collection;

/**
 * Data access operations for identity source records.
 */
public interface  IdentitySourceAccess
{
    /**
     * @param p_identitySource
     * @return The ID of the inserted identity source.
     * @throws DuplicateDataException        The identity source is already in the database.
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     */
    GUID add(
            IdentitySource p_identitySource)
            throws
            DuplicateDataException,
            UnexpectedDataStoreException,
            InvalidArgumentException;

    /**
     * @param p_identitySourceId
     * @throws DataNotFoundException         The indicated identity source is not found in the database.
     * @throws UnexpectedDataStoreException
     */
    void delete(
            GUID p_identitySourceId)
            throws
            DataNotFoundException,
            UnexpectedDataStoreException,
            ObjectInUseException;


    /**
     * Unlike delete and lookup, update does not declare DataNotFoundException.
     */
    void update(
            IdentitySource p_identitySource)
            throws
            DuplicateDataException,
            UnexpectedDataStoreException,
            InvalidArgumentException;

    /**
     * @param p_identitySourceId
     * @return the identity source object with the given guid.
     * @throws DataNotFoundException         The indicated identity source is not found in the database.
     * @throws UnexpectedDataStoreException
     */
    IdentitySource lookup(
            GUID p_identitySourceId)
            throws
            DataNotFoundException,
            UnexpectedDataStoreException;


    /**
     * @return An array of all identity sources found in the database.
     * @throws UnexpectedDataStoreException
     */
    IdentitySource[] getIdentitySources()
            throws
            UnexpectedDataStoreException;


    IdentitySource[] getIdentitySourcesForSecurityDomain(
            GUID p_securityDomainId)
            throws
            UnexpectedDataStoreException;

    /**
     * Declares no checked exceptions, unlike the other lookups here.
     */
    boolean isRuntimeIdentitySourceInUse(GUID p_securityDomainId);

    /**
     * Returns the administrative identity sources linked to the given runtime identity source.
     */
    Collection<GUID> getAllLinkedAdministrativeIdentitySources(GUID p_RuntimeIdentitySource);
    GUID getInternalIdentitySourceGuid();
}
