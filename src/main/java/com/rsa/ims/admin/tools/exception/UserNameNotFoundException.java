package com.rsa.ims.admin.tools.exception;

/**
 * No principal of the internal identity source has the given login name.
 */
public class UserNameNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String username;

    public UserNameNotFoundException(String username)
    {
        super("User name not found: " + username);
        // The name is kept apart from the message so that getUsername returns it exactly as given.
        this.username = username;
    }

    public String getUsername()
    {
        return username;
    }
}
