package com.rsa.authagent.authapi;

/**
 * Failure of the authentication agent API: configuration, session or
 * communication with the authentication servers.
 */
public class AuthAgentException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause exception is chained.
     */
    public AuthAgentException(String message)
    {
        super(message);
    }
}
