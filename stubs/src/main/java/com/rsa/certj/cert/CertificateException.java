/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.CertificateException,
 * which Maven Central does not serve.
 */
package com.rsa.certj.cert;

/**
 * A certificate or certificate request could not be built, parsed or signed.
 */
public class CertificateException extends Exception {

    private static final long serialVersionUID = 1L;

    public CertificateException(String message) {
        super(message);
    }

    public CertificateException(String message, Throwable cause) {
        super(message, cause);
    }
}
