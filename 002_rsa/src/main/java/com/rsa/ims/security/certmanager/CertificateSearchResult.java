/*
 * Adds X.509 details to a stored certificate: the expiry date, the subject name (issuedFor) and
 * the issuer name. The manager builds one of these from a stored certificate and then calls
 * initializeMetadata. Until that call, or a setter, fills them, the three fields stay null.
 */
package com.rsa.ims.security.certmanager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

public class CertificateSearchResult extends StoredCertificate {
    private Date expirationDate;
    private String issuedFor;
    private String issuer;

    public CertificateSearchResult() {

    }

    /**
     * Starts from the given stored certificate through the inherited init; the metadata fields are
     * still unset here.
     */
    public CertificateSearchResult(StoredCertificate cert) {
        init(cert);
    }

    /**
     * Parses the stored bytes as one X.509 certificate and reads notAfter, subject DN and issuer
     * DN. Bytes that do not form a certificate raise CertificateException, and the fields are left
     * as they were.
     */
    public void initializeMetadata() throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
                getCertificateBytes()));

        expirationDate = certificate.getNotAfter();
        issuedFor = certificate.getSubjectDN().getName();
        issuer = certificate.getIssuerDN().getName();
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getIssuedFor() {
        return issuedFor;
    }

    public void setIssuedFor(String issuedFor) {
        this.issuedFor = issuedFor;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }


}
