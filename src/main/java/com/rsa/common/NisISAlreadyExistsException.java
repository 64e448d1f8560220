package com.rsa.common;

/**
 * Thrown when a NIS identity source is added while one already exists.
 */
public class NisISAlreadyExistsException extends InvalidArgumentException
{
    private static final long serialVersionUID = 3991045508767438616L;

    /**
     * Takes a plain Object array, not varargs, so callers pass an array or null.
     */
    public NisISAlreadyExistsException( String msg, String msgKey, Object[] params )
    {
        super( msg, msgKey, params );
    }
}
