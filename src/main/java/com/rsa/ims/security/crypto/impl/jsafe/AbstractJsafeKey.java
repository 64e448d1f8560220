package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.impl.AbstractKeyImpl;

/**
 * Base class for JSafe-based Key implementations.
 * 
 */
abstract class AbstractJsafeKey extends AbstractKeyImpl {

    /**
     * The constructor delegates to AbstractKeyImpl, so any CryptoException raised there reaches
     * every subclass constructor.
     */
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 20120728L;

    /**
     * Default constructor.
     * 
     * @throws CryptoException if initializing the instance fails
     */
    protected AbstractJsafeKey() throws CryptoException {
        super();
    }

}
