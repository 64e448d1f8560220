/*
 * Declares a lookup of token validation details by issuer and certificate alias, failing with
 * DataNotFoundException.
 */
package com.rsa.riat.authn.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.riat.authn.STSTokenValidator;

/**
 * Looks up token validation details.
 */
public interface STSTokenValidatorAccess {
	STSTokenValidator lookup(String issuer, String certificateAlias) throws DataNotFoundException;
}
