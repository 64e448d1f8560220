/*
 * Exception for failures while generating passwords, with a no-argument constructor and one taking
 * a message.
 */
package com.rsa.ims.authn.generator;

import com.rsa.ims.authn.AuthenticationException;

public class PasswordGenerationException extends AuthenticationException
{

	private static final long serialVersionUID = 2929630041531233250L;

	public PasswordGenerationException()
	{
	}

	public PasswordGenerationException(String s)
	{
		super(s);
	}

}
