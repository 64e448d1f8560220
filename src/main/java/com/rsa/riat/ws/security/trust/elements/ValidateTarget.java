package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.Token;

/**
 * The token a validate request asks to check.
 */
public interface ValidateTarget {

	/**
	 * getToken method returns the token to be validated
	 * 
	 * @return Token
	 */
	public Token getToken();

	/**
	 * setToken method sets a Token that needs to be validated
	 * 
	 * @param token
	 *            - Token
	 */
	public void setToken(Token token);
}
