package com.rsa.ims.security.certmanager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * This class extends the StoredCertificate class to include some meta data about the certificate that it
 * represents.  This allows certificate data to be searched without returning all of the actual certificate
 * bytes.
 *
 */
public class CertificateSearchResult
extends StoredCertificate 
{
    /**
     * A default constructor.  All of the private data will initialized to null.  The init method must be 
     * called to initialize this instance if this constructor is used.
     */
    public CertificateSearchResult()
    {
    }

    /**
     * Constructor to initialize all of the certificate instance data from another instance.
     * 
     * @param other     The other StoredCertificate instance to use to initialize this instance.  
     */
    public CertificateSearchResult( StoredCertificate other )
    {
        // Copies every persisted field from the other instance. The metadata fields stay null
        // until initializeMetadata is called.
        super.init(other);
    }
    
    /**
     * Fills expiration date, subject and issuer by parsing the stored certificate bytes. The bytes
     * must hold one X.509 certificate. Null bytes or bytes that do not parse make the factory
     * fail, and the metadata fields are then left unchanged.
     */
    public void initializeMetadata() 
    throws CertificateException
    {
        // access the actual certificate and copy out the relavent meta data
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // The cast holds because an "X.509" CertificateFactory always produces X509Certificate
        // instances.
        X509Certificate cert = (X509Certificate)factory.generateCertificate( new ByteArrayInputStream(super.getCertificateBytes()) );
        // getNotAfter is the last instant of the validity period, so this is the expiry.
        expirationDate = cert.getNotAfter();
        issuedFor = cert.getSubjectX500Principal().toString();
        issuer = cert.getIssuerX500Principal().toString();
    }
    
    /**
     * Access the expiration date for the certificate.
     * 
     * @return The expiration date for the certificate.
     */
    public Date getExpirationDate()
    {
        return expirationDate;
    }
    
    /**
     * Set the expiration date for the certificate.
     * 
     * @param date      The new expiration date for the certificate.
     */
    public void setExpirationDate(Date date)
    {
        expirationDate = date;
    }

    /**
     * The 'subject' of the certificate, or who the certificate was issued for. 
     * 
     * @return The String for the certificate 'subject'.
     */
    public String getIssuedFor()
    {
        return issuedFor;
    }

    /**
     * Set the 'subject' of the certificate, or who the certificate was issued for. 
     * 
     * @param issuedFor The String for the certificate 'subject'.
     */
    public void setIssuedFor(String issuedFor)
    {
        this.issuedFor = issuedFor;
    }

    /**
     * Access the 'issuer' of the certificate. 
     * 
     * @return The String for the certificate 'issuer'.
     */
    public String getIssuer()
    {
        return issuer;
    }

    /**
     * Set the 'issuer' of the certificate. 
     * 
     * @param issuer    The String for the certificate 'issuer'.
     */
    public void setIssuer(String issuer)
    {
        this.issuer = issuer;
    }

    /**
     * These metadata fields are not part of StoredCertificate.init, so copying one search result
     * into another through that constructor drops them.
     */
    private Date expirationDate;
    private String issuedFor;
    private String issuer;
    
    private static final long serialVersionUID = 4893489710393234890L;
}
