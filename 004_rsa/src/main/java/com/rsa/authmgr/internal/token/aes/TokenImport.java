package com.rsa.authmgr.internal.token.aes;

import java.util.Vector;

/**
 * Token Import.
 */
public class TokenImport {
    private Vector<TokenRecord> allTokens;

    public Vector<TokenRecord> getAllTokens() {
        return allTokens;
    }
}
