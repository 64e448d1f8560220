package com.rsa.ims.sso.liberty;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.VerificationKey;

import java.io.Serializable;

/**
 * <p>Define an interface for supporting signed messages.</p>
 *
 * <p>Different cryptographic schemes and implementations may be supported.</p>
 *
 */
public interface Signature extends Serializable {

    /**
     * @param key - Key for verification.
     * @return - Return boolean signature.
     * @throws CryptoException - Can throw a crypto exception.
     */
    boolean isValid(VerificationKey key) throws CryptoException;

}
