/*
 * Extends CertificateDTO with details returned by a lookup: the expiration date and the issuedFor
 * and issuer strings. LookupCertificateCommand fills it through Converter, which clones the
 * expiration date in both directions, so that date must be set.
 */
package com.rsa.security.certmanager;

import java.util.Date;

/**
 * Search result for a stored certificate.
 *
 */
public class CertificateSearchResultDTO extends CertificateDTO {
  private static final long serialVersionUID = 472235521739022558L;

  private Date expirationDate;
  private String issuedFor;
  private String issuer;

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
