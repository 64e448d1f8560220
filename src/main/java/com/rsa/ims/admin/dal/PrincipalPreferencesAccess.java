package com.rsa.ims.admin.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.ConsolePreference;

/**
 * This interface provides methods to CRUD for principal preferences.
 * 
 */
public interface PrincipalPreferencesAccess {

    /**
     * Add the principal preferences to the data store.
     * 
     * @param guid guid of the given principal.
     * @param consolePreferences console preferences.
     * 
     * @throws UnexpectedDataStoreException Thrown if there is an error during the
     *             persistance.
     * @throws DuplicateDataException Thrown if the preferences is already present in
     *             the data store.
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public void addPrincipalPreferences(GUID guid, ConsolePreference[] consolePreferences)
            throws UnexpectedDataStoreException, DuplicateDataException, DataNotFoundException,
            InvalidArgumentException;

    /**
     * Update the principal preferences in the data store.
     * 
     * @param guid guid of the principal.
     * @param consolePreferences console preferences.
     * 
     * @throws UnexpectedDataStoreException Thrown if there is an error during the
     *             persistance.
     * @throws DataNotFoundException Thrown if one of the objects targeted by the
     *             modification is missing.
     * @throws InvalidArgumentException
     */
    public void updatePrincipalPreferences(GUID guid, ConsolePreference[] consolePreferences)
            throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException;

    /**
     * Delete the principal preferences from the data store.
     * 
     * @param guid the guid of the principal
     * 
     * @throws UnexpectedDataStoreException Thrown if there is an error during the
     *             persistance.
     * @throws DataNotFoundException Thrown if the object targeted by the
     *             preferences is missing.
     */
    public void deletePrincipalPreferences(GUID guid) throws UnexpectedDataStoreException, DataNotFoundException;

    /**
     * Read the preferences from the data store.
     * 
     * @param guid the principal's guid.
     * @return array of ConsolePreference.
     * @throws UnexpectedDataStoreException Thrown if there is an error during the
     *             persistance.
     * @throws DataNotFoundException Thrown if the object targeted by the
     *             preferences is missing.
     */
    public ConsolePreference[] getPrincipalPreferences(GUID guid) throws UnexpectedDataStoreException,
            DataNotFoundException;
}
