/*
 * Token carrying a user name, a password with its type URI, a nonce flag and a list of extra
 * content; the username plugin reads the name, password and type.
 */
package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.Token;

import java.util.List;

public interface UserNameToken extends Token {
	public List<Object> getAny();

	public String getUsernameString();

	public void setUsernameString(String usernameString);

	public String getPassword();

	public void setPassword(String password);

	public String getPassword_type();

	public void setPassword_type(String password_type);

	public boolean isNonce();

	public void setNonce(boolean nonce);

}
