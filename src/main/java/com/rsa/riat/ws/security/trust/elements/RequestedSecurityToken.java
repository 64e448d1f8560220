package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.Token;

/**
 * The issued token, either typed or as raw content from getAny().
 */
public interface RequestedSecurityToken {

	public Object getAny();

	public void setAny(Object any);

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
