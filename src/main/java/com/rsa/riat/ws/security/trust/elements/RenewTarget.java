package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.Token;

/**
 * The token a renew request asks to renew.
 */
public interface RenewTarget {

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
	public void setToken(Token token);
}
