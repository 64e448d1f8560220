package com.rsa.common;

/**
 * <p>
 * This is utility class used to identify an exception caused when the
 * certificate trust strategy is disabled.
 * 
 */
public class TrustDisabledException
    extends LocalizableException
{
    /**
     * Add UID
     */
    private static final long serialVersionUID = 4855436941744133265L;

    /**
     * Constructs an instance of <code>TrustDisabledException</code> with the
     * specified detail message.
     * 
     * @param msg message to display along with underlying exception.
     */
    public TrustDisabledException(String msg)
    {
        // Every instance uses the fixed localization key "TRUST_DISABLED". Only the message
        // varies.
        super( msg, "TRUST_DISABLED" );
    }
}
