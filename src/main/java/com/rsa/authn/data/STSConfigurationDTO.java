/*
 * Holds a security token service's signing setup as a mutable Serializable bean: issuer name,
 * signature algorithm, a private key with its certificate chain, earlier certificate chains, a
 * tolerance value, a guid and a row version. Every accessor reads or writes one field directly,
 * with no checks and no copies, so each field stays null or zero until it is set.
 */
package com.rsa.authn.data;

import com.rsa.riat.authn.SignatureAlgorithm;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

/**
 * This DTO is used to send and receive the security token service configuration from 
 * and to the client.
 * 
 */
public class STSConfigurationDTO implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2786768243870102175L;

    private String issuer;
    private SignatureAlgorithm sigAlg;
    private PrivateKey signingPrivateKey;
    private Certificate[] signingCertificateChain;
    private long rowVersion;
    private String guid;
    private long toleranceFactor;
    /**
     * Each list element is a separate Certificate array, so one entry can hold a whole chain
     * rather than a single certificate.
     */
    private List<Certificate[]> oldSTSCertificates;    

    public long getRowVersion() {
        return rowVersion;
    }

    public String getGuid() {
        return guid;
    }

    public String getIssuer() {
        return issuer;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes what this
     * object holds.
     */
    public Certificate[] getSigningCertificateChain() {
        return signingCertificateChain;
    }

    /**
     * Returns the tolerance window.
     * 
     * @return The tolerance window.
     */
    public long getToleranceFactor() {
        return toleranceFactor;
    }

    public PrivateKey getSigningPrivateKey() {
        return signingPrivateKey;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    /**
     * Keeps the caller's array reference, so later edits to that array also show up here.
     */
    public void setSigningCertificateChain(Certificate[] signingCertificateChain) {
        this.signingCertificateChain = signingCertificateChain;
    }

    public void setSigningPrivateKey(PrivateKey signingPrivateKey) {
        this.signingPrivateKey = signingPrivateKey;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Configures the tolerance window.
     * 
     * @param toleranceFactor The tolerance window.
     */
    public void setToleranceFactor(long toleranceFactor) {
        this.toleranceFactor = toleranceFactor;
    }

    public SignatureAlgorithm getSigAlg() {
        return sigAlg;
    }

    public void setSigAlg(SignatureAlgorithm sigAlg) {
        this.sigAlg = sigAlg;
    }
    
    public List<Certificate[]> getOldSTSCertificates() {
        return oldSTSCertificates;
    }

    public void setOldSTSCertificates(List<Certificate[]> oldSTSCertificates) {
        this.oldSTSCertificates = oldSTSCertificates;
    }
    
}
