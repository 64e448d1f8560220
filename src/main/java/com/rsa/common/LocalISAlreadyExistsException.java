package com.rsa.common;

/**
 * Thrown when a Local OS identity source is added while one already exists.
 */
public class LocalISAlreadyExistsException extends InvalidArgumentException
{
    private static final long serialVersionUID = -1966702353853724272L;

    /**
     * params is passed on as given, so a null array makes getParameters return null.
     */
    public LocalISAlreadyExistsException( String msg, String msgKey, Object[] params )
    {
        super( msg, msgKey, params );
    }
}
