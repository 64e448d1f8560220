/*
 * Lists the separate reasons a RADIUS operation can fail, as carried by RadiusSystemException.
 */
package com.rsa.authmgr.radius.exception;

public enum RadiusFailureCauses {

	RADIUS_SERVER_IS_NOT_CONFIGURED,
	RADIUS_SERVER_CONNECTION_FAILURE, 
	WRONG_CREDENTIAL, 
	WRONG_CERTIFICATE, 
	XUI_ISSUES, 
	XUI_RESOURCE_NOT_FOUND, 
	SYSTEM_ISSUES;

}
