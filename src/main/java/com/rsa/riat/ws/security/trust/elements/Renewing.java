package com.rsa.riat.ws.security.trust.elements;

/**
 * Renewal options; both flags are Boolean objects, so null means the value was not given.
 */
public interface Renewing {

	/**
	 * isAllow method returns whether or not to allow renewing
	 * 
	 * @return Boolean
	 */
	public Boolean isAllow();

	/**
	 * setAllow method sets a value for allow renew
	 * 
	 * @param allow
	 */
	public void setAllow(Boolean allow);

	/**
	 * isOK method returns whether or not the ok to renew
	 * 
	 * @return Boolean
	 */
	public Boolean isOK();

	/**
	 * setOK method sets a value to state whether or not it is ok to renew
	 * 
	 * @param allow
	 */
	public void setOK(Boolean allow);

}
