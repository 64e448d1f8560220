/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.X509V3Extension,
 * which Maven Central does not serve.
 */
package com.rsa.certj.cert;

import org.bouncycastle.asn1.DEREncodable;

/**
 * One X.509 v3 extension: object identifier, criticality and value.
 */
public class X509V3Extension {

    private final String oid;
    private final DEREncodable value;
    private boolean critical;

    protected X509V3Extension(String oid) {
        this(oid, null, false);
    }

    X509V3Extension(String oid, DEREncodable value, boolean critical) {
        this.oid = oid;
        this.value = value;
        this.critical = critical;
    }

    public void setCriticality(boolean critical) {
        this.critical = critical;
    }

    public boolean getCriticality() {
        return critical;
    }

    /** @return the dotted object identifier */
    public String getOID() {
        return oid;
    }

    /** @return the extension's value */
    protected DEREncodable getValue() {
        return value;
    }
}
