/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.CryptoJVersion,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * Version of the cryptographic library in use: the stand-in reports the JDK
 * whose providers do its work.
 */
public final class CryptoJVersion {

    private CryptoJVersion() {
    }

    /**
     * @return the product identifier of the library in use
     */
    public static String getProductID() {
        return "JCA stand-in on Java " + System.getProperty("java.version");
    }
}
