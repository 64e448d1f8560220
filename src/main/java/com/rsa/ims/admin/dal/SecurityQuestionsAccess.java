package com.rsa.ims.admin.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Language;
import com.rsa.ims.admin.SecurityQuestion;

/**
 * Reads and writes the security questions configured for each locale.
 */
public interface SecurityQuestionsAccess {

	/**
	 * Update the list of security questions in the database
	 *
	 * @param questions
	 * @return updated list of questions
	 * @throws InvalidArgumentException
	 * @throws UnexpectedDataStoreException
	 */
	public SecurityQuestion[] updateSecurityQuestions( SecurityQuestion[] questions ) throws InvalidArgumentException, UnexpectedDataStoreException;

	/**
	 * List the configured security questions in the database for the specified locale
	 *
	 * @param locale
	 * @return list of questions for the specified locale
	 * @throws UnexpectedDataStoreException
	 * @throws DataNotFoundException
	 */
	public SecurityQuestion listSecurityQuestions( String locale ) throws UnexpectedDataStoreException, DataNotFoundException;

	/**
	 * List all the security questions in the data store for all the supported locales
	 *
	 * @param activeOnly indicate get only the active questions
	 * @return An array of security questions for the realm
	 * @throws UnexpectedDataStoreException
	 */
	public SecurityQuestion[] listAllSecurityQuestions( boolean activeOnly ) throws UnexpectedDataStoreException;

	/**
	 * @return a list of Language objects that describe the languages supported by the system. If no languages are
	 *         configured for use, an empty list is returned
	 * @throws UnexpectedDataStoreException
	 */
	public Language[] getSupportedLanguages() throws UnexpectedDataStoreException;

	/**
	 * Returns the number of security questions required for user registration
	 *
	 * @return the number of questions required for registration
	 * @throws UnexpectedDataStoreException
	 */
	public int getMinimumQuestionsRequiredForRegisteration() throws UnexpectedDataStoreException;

}
