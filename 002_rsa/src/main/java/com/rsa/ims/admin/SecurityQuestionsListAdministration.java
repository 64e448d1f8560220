package com.rsa.ims.admin;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

/**
 * This interface allows for retrieving a list of Security Questions
 *
 */
public interface SecurityQuestionsListAdministration {

	/**
	 * Bean name under which the implementation is registered.
	 */
	public static final String BEAN_NAME = "SecurityQuestionsListAdministration";

	/**
         * This method will return an array of localized Security Questions
         *
         * @param securityDomainId         ID of the security domain we are authenticating against
         * @param username                         Username of the principal we are trying to authenticate
         * @param locale                           The locale of the client requesting the login
         * @return an array of Security Questions or null if there is no valid list
         * @throws InsufficientPrivilegeException       If the caller does not have permission to make the call
         * @throws com.rsa.common.InvalidArgumentException
         */
	public String[] getSecurityQuestionsList(String securityDomainId, String username, String locale) throws InsufficientPrivilegeException, InvalidArgumentException;
}
