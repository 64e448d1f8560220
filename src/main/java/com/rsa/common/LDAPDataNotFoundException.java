package com.rsa.common;

/**
 * Thrown when data expected in the directory server cannot be found.
 */
public class LDAPDataNotFoundException extends LocalizableSystemException
{
    private static final long serialVersionUID = -4713860591290036548L;

    /**
     * Called with no params, an empty array, not null, is passed on.
     */
    public LDAPDataNotFoundException( String msg, String msgKey, Object... params )
    {
        super( msg, msgKey, params );
    }
}
