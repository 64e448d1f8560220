package com.rsa.ims.authn;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.authn.data.PasswordDictionaryDTO;

import java.io.Reader;
import java.util.Collection;

/**
 *
 * Interface for Password Dictionary administration
 *
 */
public interface PasswordDictionaryAdministration {

    /**
     * Bean identifier under which the implementation is registered.
     */
    public static final String SPRING_ID = "PasswordDictionaryAdministration";

    /**
     * Return list of password dictionaries.
     * @throws InsufficientPrivilegeException  for user not having proper access to
     */
    Collection<PasswordDictionaryDTO> search() throws InsufficientPrivilegeException;

    /**
     * Delete the password dictionary
     * @param passwordDictionaryGuid
     * @throws InsufficientPrivilegeException for user not having proper access to
     * @throws ObjectInUseException for deletion of dictionary in use by password settings
     * @throws DataNotFoundException for data not found on
     */
    void delete(GUID passwordDictionaryGuid) throws InsufficientPrivilegeException, ObjectInUseException, DataNotFoundException;

    /**
     *
     * @param passwordDictionaryData - Reader over the password dictionary content
     * @param passwordDictionaryName - Name of the password dictionary for UI
     * @param passwordDictionaryDescription - Description of the password dictionary for UI
     * @return GUID - GUID for newly created password dictionary
     * @throws InsufficientPrivilegeException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    public GUID store(Reader passwordDictionaryData, String passwordDictionaryName, String passwordDictionaryDescription) throws InsufficientPrivilegeException,
        DuplicateDataException, InvalidArgumentException;

    /**
     * Lookup the password dictionary for which the current settings are used
     * @return the password dictionary
     * @throws InsufficientPrivilegeException for user not having proper access to
     */
    PasswordDictionaryDTO lookup() throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Check for password dictionary usage in password setting.
     * @param dictionaryGuid
     * @return boolean - password dictionary in use
     */
    boolean checkForeignKeyConstraint(GUID dictionaryGuid) throws InsufficientPrivilegeException, DataNotFoundException;


    /**
     * Returns the dictionary content as bytes and declares no privilege check, unlike the other
     * methods.
     */
    public byte[] export() throws DataNotFoundException;
}
