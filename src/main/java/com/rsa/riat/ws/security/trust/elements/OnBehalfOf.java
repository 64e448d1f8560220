package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.Token;

/**
 * Identity to act for, either as a parsed Token or as the raw content returned by getAny().
 */
public interface OnBehalfOf {

	public Object getAny();

	/**
	 * getToken method returns the token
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
