package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.TimeFormatException;

/**
 * Token validity window; both times are strings and the setters reject badly formatted values.
 */
public interface Lifetime {

	/**
	 * getCreatedTime method returns the created time
	 * 
	 * @return String
	 */
	public String getCreatedTime();

	/**
	 * getExpiresTime method returns the expires time
	 * 
	 * @return String
	 */
	public String getExpiresTime();

	/**
	 * setCreatedTime method sets the created time
	 * 
	 * @param createdTime
	 *            - String
	 */
	public void setCreatedTime(String createdTime) throws TimeFormatException;

	/**
	 * setExpiresTime method sets the expires time
	 * 
	 * @param expiresTime
	 *            - String
	 */
	public void setExpiresTime(String expiresTime) throws TimeFormatException;

}
