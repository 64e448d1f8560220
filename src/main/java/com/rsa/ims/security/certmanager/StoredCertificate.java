package com.rsa.ims.security.certmanager;

import com.rsa.common.GUID;
import com.rsa.security.certmanager.CertificatePurpose;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class holds all of the information that is persisted about an X509 certificate
 * in the Authentication Framework.
 *
 */
public class StoredCertificate 
implements Serializable
{
    /**
     * A default constructor.  All of the private data will initialized to null.  The init method must be 
     * called to initialize this instance if this constructor is used.
     */
    public StoredCertificate()
    {
    }
    
    /**
     * Constructor to initialize all of the certificate instance data from another instance.
     * 
     * @param other     The other StoredCertificate instance to use to initialize this instance.  
     */
    public StoredCertificate(StoredCertificate other)
    {
        init(other);
    }
    
    /**
     * Shallow copy: the certificateBytes array and the GUID objects are shared with the other
     * instance, not duplicated. encryptedCertificateData is not copied, so it stays null on the
     * new instance.
     */
    protected void init(StoredCertificate other)
    {
        this.guid = other.guid;
        this.name = other.name;
        this.description = other.description;
        this.purpose = other.purpose;
        this.certificateBytes = other.certificateBytes;
        this.referenceGuid = other.referenceGuid;
        this.rowVersion = other.rowVersion;
        this.lastModifiedOn = other.lastModifiedOn;
        this.lastModifiedBy = other.lastModifiedBy;
    }

    /**
     * Row version of the stored record. Updates compare it with the stored value to detect a
     * concurrent modification.
     */
    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }
    public GUID getGuid() {
        return guid;
    }
    public void setGuid(GUID guid) {
        this.guid = guid;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public CertificatePurpose getPurpose() {
        return purpose;
    }
    public void setPurpose(CertificatePurpose purpose) {
        this.purpose = purpose;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * Returns the internal array itself, so changes made by the caller alter this instance.
     */
    public byte[] getCertificateBytes() {
        return certificateBytes;
    }
    public void setCertificateBytes(byte[] certificateBytes) {
        this.certificateBytes = certificateBytes;
    }
    /**
     * GUID of the certificate this entry refers to. Lookups resolve it to the current certificate
     * data.
     */
    public GUID getReferenceGuid() {
        return referenceGuid;
    }
    public void setReferenceGuid(GUID guid) {
        this.referenceGuid = guid;
    }
    public Date getLastModifiedOn()
    {
        return lastModifiedOn;
    }
    public void setLastModifiedOn(Date modDate)
    {
        lastModifiedOn = modDate;
    }
    public String getLastModifiedBy() { 
        return lastModifiedBy; 
    }

    public String getEncryptedCertificateData() {
        return encryptedCertificateData;
    }
 
    public void setEncryptedCertificateData(String encryptedCertificateData) {
        this.encryptedCertificateData = encryptedCertificateData;
    }

    public void setLastModifiedBy(String id) { 
        lastModifiedBy = id; 
    }
    
    @Override
    public String toString()   
    {
        // Certificate bytes and encrypted data are left out, so log output stays short and carries
        // no raw key material.
        return new ToStringBuilder(this)
                 .append(guid)
                 .append(rowVersion)
                 .append(name)
                 .append(description)
                 .append(purpose)
                 .append(referenceGuid)
                 .append(lastModifiedOn)
                 .append(lastModifiedBy)
                 .toString();
    }
    
    private int rowVersion;
    private GUID guid;
    private String name;
    private String description;
    private CertificatePurpose purpose;
    private byte[] certificateBytes;
    /**
     * Not copied by init and not included in toString.
     */
    private String encryptedCertificateData;
    private GUID referenceGuid;
    private Date lastModifiedOn = null;
    private String lastModifiedBy = null;

  
    private static final long serialVersionUID = 1L;
    
    // some static attribute constants that map directly to elements of this bean.
    public final static String NAME_ATTRIBUTE = "NAME";
    /**
     * Attribute names for search filters. Each maps to one bean property: NAME to name, PURPOSE to
     * purpose, REF_ID to referenceGuid.
     */
    public final static String PURPOSE_ATTRIBUTE = "PURPOSE";
    public final static String REF_ID_ATTRIBUTE = "REF_ID";
}
