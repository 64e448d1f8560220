package com.rsa.riat.ws.security.trust.elements;

/**
 * Validation result; the code is expected to be one of the two status URIs below.
 */
public interface Status {

	/**
	 * Exact URI strings compared against getCode().
	 */
	public static final String STATUS_CODE_VALID = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/valid";
	public static final String STATUS_CODE_INVALID = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid";

	/**
	 * getCode method returns the Status Code
	 * 
	 * @return For a valid code: http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/valid
	 */
	public String getCode();

	/**
	 * getReason method returns the reason for the Status code returned
	 * 
	 * @return String
	 */
	public String getReason();

	/**
	 * setCode method sets the Status Code
	 * 
	 * @param statusCode
	 *            - http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/valid
	 */
	public void setCode(String statusCode);

	/**
	 * setReason method sets the reason for a Status Code
	 * 
	 * @param reason
	 *            - String
	 */
	public void setReason(String reason);
}
