package com.rsa.common;

/**
 * Thrown when a certificate is not valid.
 */
public class InvalidCertificateException extends LocalizableException
{
    private static final long serialVersionUID = -3406311547632118750L;

    /**
     * Called with no params, parameters is an empty array, not null.
     */
    public InvalidCertificateException( String msg, String msgKey, Object... params )
    {
        super( msg, msgKey, params );
    }
}
