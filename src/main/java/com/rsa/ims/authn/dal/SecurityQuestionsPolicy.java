package com.rsa.ims.authn.dal;

/**
 * This class describes an user security questions policy upon which security questions evaluation of a particular
 * security domain will be based.
 * 
 */
public final class SecurityQuestionsPolicy extends ManagedPolicyDomainObject {

	private String name;
	/**
	 * Plain ints, so an unset count defaults to 0.
	 */
	private int answersRequiredForRegistration;
	private int answersRequiredForAuthentication;

	/**
	 * Get the name of this ManagedPolicyDomainObject.
	 * 
	 * @return the Name of this policy.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Set the name for this ManagedPolicyDomainObject.
	 * 
	 * @param name
	 *            the name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Nothing here requires the registration count to be at least the authentication count or
	 * non-negative. Callers validate it.
	 */
	public int getAnswersRequiredForRegistration() {
		return answersRequiredForRegistration;
	}

	public void setAnswersRequiredForRegistration(int answersRequiredForRegistration) {
		this.answersRequiredForRegistration = answersRequiredForRegistration;
	}

	public int getAnswersRequiredForAuthentication() {
		return answersRequiredForAuthentication;
	}

	public void setAnswersRequiredForAuthentication(int answersRequiredForAuthentication) {
		this.answersRequiredForAuthentication = answersRequiredForAuthentication;
	}

}
