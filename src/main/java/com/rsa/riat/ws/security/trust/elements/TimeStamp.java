package com.rsa.riat.ws.security.trust.elements;

/**
 * Created and expires times kept as unparsed strings.
 */
public interface TimeStamp {

	/**
	 * getCreatedTime method returns the time when the token was created
	 * 
	 * @return String
	 */
	public String getCreatedTime();

	/**
	 * getExpiresTime method returns the time when the token will expire
	 * 
	 * @return String
	 */
	public String getExpiresTime();

	/**
	 * setCreatedTime sets the Created Time for the timestamp
	 * 
	 * @param createdTime
	 */
	public void setCreatedTime(String createdTime);

	/**
	 * setExpiresTime sets the Expires Time for the timestamp
	 * 
	 * @param expiresTime
	 */
	public void setExpiresTime(String expiresTime);

}
