/*
 * Turns any exception into a SystemFingerprintException with a fixed message, keeping the original
 * as its cause so callers catch one type.
 */
package com.rsa.ims.security.lockbox.crypto;

import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;

public class SecureKeyHolderException extends SystemFingerprintException
{

    private static final long serialVersionUID = 1L;

    public SecureKeyHolderException(Exception cause)
    {
        super("Unexpected error in SecureKeyHolder", cause);
    }
}
