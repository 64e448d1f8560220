/*
 * Checked exception declared throughout authentication calls; has a no-argument and a message
 * constructor, with a fixed serialVersionUID.
 */
package com.rsa.ims.authn;

public class AuthenticationException extends Exception
{

    private static final long serialVersionUID = 4772616571370595261L;

    public AuthenticationException()
    {
        super();
    } // AuthenticationException

    public AuthenticationException(String msg)
    {
        super(msg);
    } // AuthenticationException
} // AuthenticationException
