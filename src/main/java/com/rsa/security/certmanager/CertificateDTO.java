/*
 * Serializable data holder that carries a stored certificate's metadata and encoded bytes between
 * command callers and the certificate manager; Converter maps it to and from StoredCertificate,
 * with guid and referenceGuid held as typed GUID strings.
 */
package com.rsa.security.certmanager;

import java.io.Serializable;
import java.util.Date;

public class CertificateDTO implements Serializable {

  private static final long serialVersionUID = 9075998371284889123L;

  public static final String NAME_ATTRIBUTE = "NAME";
  public static final String PURPOSE_ATTRIBUTE = "PURPOSE";
  public static final String REF_ID_ATTRIBUTE = "REF_ID";

  /**
   * Typed GUID string; Converter parses it with GUID.parse when converting to StoredCertificate,
   * so an unparseable value makes that conversion fail.
   */
  private String guid;
  private String name;
  private String description;

  private CertificatePurpose purpose;

  /**
   * Stored and returned as the same array with no copy, so callers share it; Converter clones it
   * when crossing to or from StoredCertificate.
   */
  private byte[] certificateBytes;
  /**
   * Passed unchanged through Converter in both directions; defaults to 0.
   */
  private int rowVersion;

  // typed guid format
  private String referenceGuid;
  /**
   * Passed through Converter as the same Date object in both directions.
   */
  private Date lastModifiedOn;
  private String lastModifiedBy;

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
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

  public byte[] getCertificateBytes() {
    return certificateBytes;
  }

  public void setCertificateBytes(byte[] certificate) {
    this.certificateBytes = certificate;
  }

  public int getRowVersion() {
    return rowVersion;
  }

  public void setRowVersion(int rowVersion) {
    this.rowVersion = rowVersion;
  }

  public String getReferenceGuid() {
    return referenceGuid;
  }

  public void setReferenceGuid(String refGuid) {
    this.referenceGuid = refGuid;
  }

  public Date getLastModifiedOn() {
    return lastModifiedOn;
  }

  public void setLastModifiedOn(Date modDate) {
    this.lastModifiedOn = modDate;
  }

  public String getLastModifiedBy() {
    return lastModifiedBy;
  }

  public void setLastModifiedBy(String id) {
    this.lastModifiedBy = id;
  }
}
