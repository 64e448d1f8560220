/*
 * Resolves definition names locally first, and falls back to a second, chained CryptoConfigDef
 * only when the local map has no entry for the name.
 */
package com.rsa.ims.security.crypto.config;

/**
 * A CryptoConfigDef that implements delegation logic.
 *
 */
public class ChainingCryptoConfigDef extends CryptoConfigDef {

    private CryptoConfigDef chainedConfigDef;

    public ChainingCryptoConfigDef() {
    }

    @Override
    public CryptoDef getCryptoDef(String defName) {
        CryptoDef localDef = super.getCryptoDef(defName);
        if(localDef == null) {
            // Reaching this line requires setChainedConfigDef to have been called; otherwise a
            // local miss throws NullPointerException.
            return chainedConfigDef.getCryptoDef(defName);
        } else {
            return localDef;
        }
    }

    public void setChainedConfigDef(final CryptoConfigDef chainedCryptoDef) {
        this.chainedConfigDef = chainedCryptoDef;
    }

}
