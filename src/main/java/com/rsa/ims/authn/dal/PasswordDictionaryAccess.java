package com.rsa.ims.authn.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;

import java.io.Reader;
import java.util.Collection;

/**
 * Interface to provide access to PasswordDictionary data.
 * 
 * 
 */
public interface PasswordDictionaryAccess {

	/**
	 * Find all password dictionaries.
	 * @return the password dictionaries found.
	 */
	public Collection getPasswordDictionaries();

	/**
	 * Look up a password dictionary by its Guid.
	 * @param passwordDictGuid
	 *            the password dictionary's Guid
	 * @return the password dictionary found, if any.
	 * @throws DataNotFoundException
	 *             if the password dictionary for the assigned identifier could not be located.
	 */
	public PasswordDictionary lookup(GUID passwordDictGuid) throws DataNotFoundException;

	/**
	 * Find the dictionary marked as the system's default.
	 * @return the system default password dictionary.
	 * @throws DataNotFoundException
	 *             if the database has no configured system default password dictionary.
	 */
	public PasswordDictionary lookupSystemPasswordDictionary() throws DataNotFoundException;

	/**
	 * Search a particular password dictionary to see if any of the passed in values match any of the entries in the
	 * database.
	 * @param passwordDictionaryGuid
	 *            the Dictionary to search.
	 * @param valuesToSearch
	 *            the password values to look for.
	 * @return the collection of passwords that were found
	 */
	public Collection searchPasswordInDictionary(GUID passwordDictionaryGuid, String valuesToSearch);

	/**
	 * Delete the specified password dictionary.
	 * @param dictionaryId the password dictionary id assigned.
	 * @throws ObjectInUseException if the dictionary is still in use.
	 */
	public void delete(GUID dictionaryId) throws ObjectInUseException;

	/**
	 * Test to see if a password policy is assigned the provided dictionary guid.
	 * @param dictionaryId
	 *            the password dictionary id.
	 * @return true if at least one assignment exists.
	 */
	public boolean checkForeignKeyConstraint(GUID dictionaryId);

	/**
	 * Store a password dictionary.
	 * @param data the words of the dictionary, one a line
	 * @param name the name assigned the dictionary
	 * @param notes the notes assigned the dictionary
	 * @return the Guid assigned the dictionary.
	 * @throws InvalidArgumentException iae 
	 */
	public GUID store(Reader data, String name, String notes) throws InvalidArgumentException;

	/**
	 * Export all password dictionaries.
	 * @return a byte array containing the exported data.
	 * @throws DataNotFoundException dnfe 
	 * @throws UnexpectedDataStoreException udse 
	 */
	public byte[] export() throws DataNotFoundException, UnexpectedDataStoreException;
}
