package com.rsa.ims.admin.tools.exception;

/**
 * The internal identity source hashes passwords with an algorithm the utility cannot write.
 */
public class UnsupportedDatabasePasswordAlgorithmException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UnsupportedDatabasePasswordAlgorithmException(String algorithm)
    {
        // The algorithm is kept only in the message text; there is no getter for it.
        super("Unsupported password algorithm: " + algorithm);
    }
}
