package com.rsa.ims.admin.dal;

import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.ConsolePreference;

/**
 * This interface provides methods to CRUD for Realm Preferences.
 * 
 */
public interface RealmPreferencesAccess {

    /**
     * Add the realm preferences to the data store.
     * 
     * @param guid guid of the preference object.
     * @param consolePreferences console preferences.
     * 
     * @throws UnexpectedDataStoreException Thrown if there is an error during the
     *             persistance.
     * @throws DuplicateDataException Thrown if the preferences is already present in
     *             the data store.
     * @throws InvalidArgumentException
     */
    public void addRealmPreferences(GUID guid, ConsolePreference[] consolePreferences)
            throws UnexpectedDataStoreException, DuplicateDataException,
            InvalidArgumentException;

    /**
     * Updates the realm preferences in the data store.
     * 
     * @param guid guid of the preference object.
     * @param consolePreferences console preferences.
     * 
     * 
     * @throws UnexpectedDataStoreException Thrown if there is an error during the
     *             persistance.
     * @throws InvalidArgumentException
     */
    public void updateRealmPreferences(GUID guid, ConsolePreference[] consolePreferences)
            throws UnexpectedDataStoreException, InvalidArgumentException;

    /**
     * Delete the realm preferences objects from the data store.
     * 
     * @param guid guid of the preference object
     * 
     * @throws UnexpectedDataStoreException Thrown if there is an error during the
     *             persistance.
     */
    public void deleteRealmPreferences(GUID guid) throws UnexpectedDataStoreException;

    /**
     * Read the console preferences from the data store.
     * 
     * @param guid guid of the preference object.
     * @return array of ConsolePreference.
     * @throws UnexpectedDataStoreException Thrown if there is an error during the
     *             persistence.
     */
    public ConsolePreference[] getRealmPreferences(GUID guid) throws UnexpectedDataStoreException;
}
