/*
 * Signals disabled trust, passing the caller's message with key TRUST_DISABLED and no arguments.
 */
package com.rsa.common;

public class TrustDisabledException extends LocalizableException
{
    private static final long serialVersionUID = 4855436941744133265L;

    public TrustDisabledException(String detailMessage)
    {
        super(detailMessage, "TRUST_DISABLED", new Object[0]);
    }
}
