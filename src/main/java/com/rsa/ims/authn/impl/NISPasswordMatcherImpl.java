/*
 * Chooses a password-hashing algorithm from the shape of a crypt string and passes the comparison
 * to the NISAlgorithm registered under that key in an injected map. An unknown shape and an
 * unregistered key both end in UnsupportedAlgorithmException.
 */
package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.NISAlgorithm;
import com.rsa.ims.authn.NISPasswordMatcher;
import com.rsa.ims.authn.UnsupportedAlgorithmException;

import java.util.Map;

/**
 * Implementation of NISPasswordMatcher.
 *
 *
 */
public class NISPasswordMatcherImpl implements NISPasswordMatcher {
    
    /** The fixed hash length of a valid DES hash. */
    private static final int VALID_DES_HASH_LENGTH = 13;
    
    /**
     * Keyed by the single character after a leading "$", or by "0" for a 13-character DES hash;
     * setAlgorithms must fill it before matches runs.
     */
    Map<String, NISAlgorithm> algorithms;
    
    /**
     * @see NISPasswordMatcher#matches(String,String).
     */
    public boolean matches(String userPassword, String cryptString)
            throws UnsupportedAlgorithmException {
        String key = null;
        // "$id$..." selects the algorithm by id; a plain 13-character hash is DES ("0")
        if (cryptString.startsWith("$")) {
            // Only one character is taken, so "$1$salt$hash" yields key "1".
            key = cryptString.substring(1, 2);
        } else if (cryptString.length() == VALID_DES_HASH_LENGTH) {
            key = "0";
        } else {
            throw new UnsupportedAlgorithmException(
                    "Unsupported NIS password hashing algorithm. ");
        }
        NISAlgorithm nisAlgorithm = algorithms.get(key);
        // A recognised format with no registered algorithm is rejected with the same message as an
        // unrecognised format.
        if (nisAlgorithm == null) {
            throw new UnsupportedAlgorithmException(
                    "Unsupported NIS password hashing algorithm. ");
        }
        return nisAlgorithm.matches(userPassword, cryptString);
    }
    
    public void setAlgorithms(Map<String, NISAlgorithm> algorithms) {
        this.algorithms = algorithms;
    }
    
}
