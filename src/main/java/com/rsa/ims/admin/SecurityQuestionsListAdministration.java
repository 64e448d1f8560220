package com.rsa.ims.admin;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.util.Map;
import java.util.Set;

/**
 * AdminService to retrieve Security Questions
 */
public interface SecurityQuestionsListAdministration {

	/**
	 * Bean name under which this service is looked up. Question ids are Integer here, while
	 * SecurityQuestionsHelper keys answers by String id.
	 */
	String BEAN_NAME = "SecurityQuestionsListAdministration";
	
	/**
	 * Returns the list of security questions according to language,
	 * country and variant.
	 * 
	 * @param language
	 * @param country
	 * @param variant
	 * @return Map<Integer, String> key = questionId value = question
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	public Map<Integer, String> getSecurityQuestionsList(String language, String country, String variant) 
		throws InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Returns list of security question ids according to the given language,
	 * country and variant.
	 * 
	 * @param language
	 * @param country
	 * @param variant
	 * @return Set<Integer>
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	public Set<Integer> getSecurityQuestionIds(String language, String country, String variant) 
		throws InsufficientPrivilegeException, InvalidArgumentException;
	
}
