/*
 * Selects which Condition subtype RestrictionBuilder.buildObject creates.
 */
package com.rsa.riat.ws.security.saml2.elements;

/**
 * Restriction element types.
 */
public enum RestrictionElement {
	RENEW_RESTRICTION, DELEGATION_RESTRICTION;
}
