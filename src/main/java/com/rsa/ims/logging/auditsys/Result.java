package com.rsa.ims.logging.auditsys;

/**
 * Supported result values, for administrative operations, or user authentication.
 */
public enum Result {
	/**
	 * Action was executed successfully
	 */
	SUCCESS,
	
	/**
	 * Action failed for some reason
	 */
	WARN,
	
	/**
	 * Action failed for a more severe reason
	 */
	FAIL
}
