package com.rsa.common;

/**
 * Thrown when a Local OS identity source is not allowed on this instance.
 */
public class LocalISNotAllowedException extends InvalidArgumentException
{
    private static final long serialVersionUID = -3895152310035958816L;

    /**
     * params is passed on as given, so a null array makes getParameters return null.
     */
    public LocalISNotAllowedException( String msg, String msgKey, Object[] params )
    {
        super( msg, msgKey, params );
    }
}
