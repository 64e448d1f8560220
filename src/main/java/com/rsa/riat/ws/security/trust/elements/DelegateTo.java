package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.WSTrustException;

/**
 * Names the token to which the issued token may be delegated.
 */
public interface DelegateTo {

	/**
	 * getToken method returns the Token
	 * 
	 * @return Token
	 */
	public Token getToken();

	/**
	 * setToken method sets the Token
	 * 
	 * @param token
	 */
	public void setToken(Token token) throws WSTrustException;
}
