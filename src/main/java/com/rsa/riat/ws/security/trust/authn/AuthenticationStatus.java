/*
 * Two-state flag marking whether authentication of a request has finished.
 */
package com.rsa.riat.ws.security.trust.authn;

public enum AuthenticationStatus {
	AUTHENTICATION_INCOMPLETE,
	AUTHENTICATION_COMPLETE
}
