/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.X509V3Extensions,
 * which Maven Central does not serve.
 */
package com.rsa.certj.cert;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of X.509 v3 extensions, of a certificate (type 1) or another object.
 */
public class X509V3Extensions {

    /** Extensions of a certificate. */
    public static final int CERT_EXTENSIONS = 1;

    private final int extensionType;
    private final List<X509V3Extension> extensions = new ArrayList<X509V3Extension>();

    public X509V3Extensions(int extensionType) {
        this.extensionType = extensionType;
    }

    public int getExtensionsType() {
        return extensionType;
    }

    public void addV3Extension(X509V3Extension extension) {
        extensions.add(extension);
    }

    public int getExtensionCount() {
        return extensions.size();
    }

    public X509V3Extension getExtensionByIndex(int index) {
        return extensions.get(index);
    }
}
