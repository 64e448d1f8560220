/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.attributes.V3ExtensionAttribute,
 * which Maven Central does not serve.
 */
package com.rsa.certj.cert.attributes;

import com.rsa.certj.cert.X509V3Extensions;

/**
 * The PKCS#9 extension request attribute of a certificate request: the
 * extensions the requester asks for.
 */
public class V3ExtensionAttribute {

    /** Type number of this attribute in {@link com.rsa.certj.cert.X501Attributes}. */
    public static final int TYPE = 2;

    private final X509V3Extensions extensions;

    public V3ExtensionAttribute(X509V3Extensions extensions) {
        this.extensions = extensions;
    }

    public X509V3Extensions getV3ExtensionAttribute() {
        return extensions;
    }
}
