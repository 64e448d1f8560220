package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;

import org.springframework.dao.DataAccessException;

/**
 * Interface for the server Security Questions integration service
 */
public interface SecurityQuestionsAdministration 
{
    /**
     * Bean name used to lookup this service.
     */
    String BEAN_NAME = "SecurityQuestionsAdministration"; //NON-NLS-1$

    /**
     * Update security questions from the file.
     * 
     * @param aFileContent Binary representation of file content.
     * @param aLocale language and country selected
     * @return List of security question string.
     * @throws DataNotFoundException If application cannot find the service definition.
     * @throws InvalidArgumentException If the arguments are invalid.
     * @throws UnexpectedDataStoreException If there is connection problem to IMS.
     * @throws InsufficientPrivilegeException if the caller has insufficient privileges to perform the operation.
     */
    SecurityQuestion[] updateSecurityQuestions(byte[] aFileContent, String aLocale) throws DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException;
    
    /**
     * Get list of security questions.
     * 
     * @param aLocale List of locale (Language and country) for which security question is required.
     * 
     * @return Security Questions and Language Name.
     * 
     * @throws InvalidArgumentException If the arguments are invalid.
     * @throws DataNotFoundException If no SecQuestions are found.
     * @throws DataAccessException If an error occurred when trying to get the available Security Questions
     * @throws InsufficientPrivilegeException if the caller has insufficient privileges to perform the operation.
     */
    SecurityQuestion getSecurityQuestions(String aLocale) throws 
     InvalidArgumentException, DataNotFoundException, DataAccessException, InsufficientPrivilegeException;

    /**
     * Get list of all security questions.
     * 
     * 
     * @param bGetAssignedUserCount boolean that indicates the application should obtain the number of users assigned
     *        a question for the given language.
     * @return List of SecurityQuestion 
     * 
     * @throws InvalidArgumentException If the arguments are invalid.
     * @throws DataNotFoundException If no SecQuestions are found.
     * @throws DataAccessException If an error occurred when trying to get the available Security Questions
     * @throws InsufficientPrivilegeException If the admin does not have sufficient privileges
     * 
     */
    SecurityQuestion[] getAllSecurityQuestions(boolean bGetAssignedUserCount) throws 
    InvalidArgumentException, DataNotFoundException, DataAccessException, InsufficientPrivilegeException; 

    /**
     * Get list of supported languages for this appliance.
     * 
     * @return Returns all supported languages for the appliance.
     * 
     * @throws DataNotFoundException If no SecQuestions are found.
     * @throws DataAccessException If an error occurred when trying to get the available languages
     */
    Language[] getSupportedLanguages() throws DataNotFoundException, DataAccessException;
    
    /**
     * Get list of security questions for language, country, variant
     * 
     * @param aLanguage Language for which security question is required.
     * @param aCountry country for the language
     * @param aVariant country/language variant
     * 
     * @return Security Questions and Language Name.
     * 
     * @throws InvalidArgumentException If the arguments are invalid.
     * @throws DataNotFoundException If no SecQuestions are found.
     * @throws DataAccessException If an error occurred when trying to get the available Security Questions
     * @throws InsufficientPrivilegeException if the caller has insufficient privileges to perform the operation.
     */
    SecurityQuestion getSecurityQuestions(String aLanguage,String aCountry,String aVariant) 
            throws InvalidArgumentException, DataNotFoundException, DataAccessException, InsufficientPrivilegeException;
}
