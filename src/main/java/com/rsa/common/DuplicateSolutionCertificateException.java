package com.rsa.common;

/**
 * Thrown when a solution user is added or updated with a certificate subject DN
 * that another solution user already has.
 */
public class DuplicateSolutionCertificateException extends DuplicateDataException
{
    private static final long serialVersionUID = 8150383569102442875L;

    /**
     * Message and key are passed unchanged to DuplicateDataException.
     */
    public DuplicateSolutionCertificateException( String msg, String msgKey )
    {
        super( msg, msgKey );
    }
}
