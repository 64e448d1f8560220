/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.extensions.BasicConstraints,
 * which Maven Central does not serve.
 */
package com.rsa.certj.cert.extensions;

import org.bouncycastle.asn1.DEREncodable;

import com.rsa.certj.cert.X509V3Extension;

/**
 * The basic constraints extension (2.5.29.19): whether the subject is a CA,
 * and the longest certification path below it (-1: no limit).
 */
public class BasicConstraints extends X509V3Extension {

    private boolean ca;
    private int pathLen = -1;

    public BasicConstraints() {
        super("2.5.29.19");
    }

    public void setCA(boolean ca) {
        this.ca = ca;
    }

    public boolean getCA() {
        return ca;
    }

    public void setPathLen(int pathLen) {
        this.pathLen = pathLen;
    }

    public int getPathLen() {
        return pathLen;
    }

    @Override
    protected DEREncodable getValue() {
        if (ca && pathLen >= 0) {
            return new org.bouncycastle.asn1.x509.BasicConstraints(pathLen);
        }
        return new org.bouncycastle.asn1.x509.BasicConstraints(ca);
    }
}
