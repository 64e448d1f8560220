/*
 * Translates certificate records between the command-layer DTOs and the certificate manager's
 * StoredCertificate and CertificateSearchResult types. Each public convert builds a new target and
 * fills the shared fields through a private convertInto; the search-result overloads then add the
 * expiration, issuedFor and issuer fields, and the array overloads map element by element. GUIDs
 * travel as typed strings in DTOs and are parsed with GUID.parse on the way in.
 */
package com.rsa.security.certmanager;

import com.rsa.common.GUID;
import com.rsa.ims.security.certmanager.CertificateSearchResult;
import com.rsa.ims.security.certmanager.StoredCertificate;

import java.util.Date;

import org.apache.commons.lang.ArrayUtils;

public final class Converter {

  private Converter() {
  }

  /**
   * Overloads are chosen by static type: a CertificateSearchResultDTO held as a CertificateDTO
   * lands here and yields a plain StoredCertificate without the search fields.
   */
  public static StoredCertificate convert(CertificateDTO certDto) throws GUID.UnknownGUIDTypeException {
    StoredCertificate cert = new StoredCertificate();
    convertInto(cert, certDto);
    return cert;
  }

  private static void convertInto(StoredCertificate toCert, CertificateDTO fromCertDto)
    throws GUID.UnknownGUIDTypeException {
    toCert.setGuid(GUID.parse(fromCertDto.getGuid()));
    toCert.setName(fromCertDto.getName());
    toCert.setRowVersion(fromCertDto.getRowVersion());
    toCert.setDescription(fromCertDto.getDescription());
    toCert.setPurpose(fromCertDto.getPurpose());
    // ArrayUtils.clone gives the target its own copy and returns null for a null array, so missing
    // bytes stay missing.
    toCert.setCertificateBytes(ArrayUtils.clone(fromCertDto.getCertificateBytes()));
    toCert.setLastModifiedBy(fromCertDto.getLastModifiedBy());
    toCert.setLastModifiedOn(fromCertDto.getLastModifiedOn());

    // A null reference GUID is skipped instead of parsed, leaving the target's reference GUID
    // unset.
    if (fromCertDto.getReferenceGuid() != null) {
      toCert.setReferenceGuid(GUID.parse(fromCertDto.getReferenceGuid()));
    }
  }

  public static CertificateDTO convert(StoredCertificate cert) {
    CertificateDTO certDto = new CertificateDTO();
    convertInto(certDto, cert);
    return certDto;
  }

  private static void convertInto(CertificateDTO toCertDto, StoredCertificate fromCert) {
    // The source GUID must be set, because it is dereferenced to produce the typed string.
    toCertDto.setGuid(fromCert.getGuid().getTypedGuid());
    toCertDto.setName(fromCert.getName());
    toCertDto.setRowVersion(fromCert.getRowVersion());
    toCertDto.setDescription(fromCert.getDescription());
    toCertDto.setPurpose(fromCert.getPurpose());
    toCertDto.setCertificateBytes(ArrayUtils.clone(fromCert.getCertificateBytes()));
    toCertDto.setLastModifiedOn(fromCert.getLastModifiedOn());
    toCertDto.setLastModifiedBy(fromCert.getLastModifiedBy());

    if (fromCert.getReferenceGuid() != null) {
      toCertDto.setReferenceGuid(fromCert.getReferenceGuid().getTypedGuid());
    }
  }

  public static CertificateDTO[] convert(StoredCertificate[] certificates) {
    // The result keeps the input's order and length; the input array and each element must be
    // non-null.
    CertificateDTO[] certDtos = new CertificateDTO[certificates.length];

    for (int i = 0; i < certDtos.length; i++) {
      certDtos[i] = convert(certificates[i]);
    }

    return certDtos;
  }

  public static CertificateSearchResult convert(CertificateSearchResultDTO resultDto)
    throws GUID.UnknownGUIDTypeException {
    CertificateSearchResult result = new CertificateSearchResult();
    convertInto(result, resultDto);

    // Cloning dereferences the expiration date, so a search-result DTO without one cannot be
    // converted.
    result.setExpirationDate((Date)resultDto.getExpirationDate().clone());
    result.setIssuedFor(resultDto.getIssuedFor());
    result.setIssuer(resultDto.getIssuer());

    return result;
  }

  public static CertificateSearchResultDTO convert(CertificateSearchResult result) {
    CertificateSearchResultDTO resultDto = new CertificateSearchResultDTO();
    convertInto(resultDto, result);
    resultDto.setExpirationDate((Date)result.getExpirationDate().clone());
    resultDto.setIssuedFor(result.getIssuedFor());
    resultDto.setIssuer(result.getIssuer());
    return resultDto;
  }

  public static CertificateSearchResultDTO[] convert(CertificateSearchResult[] results) {
    CertificateSearchResultDTO[] resultDtos = 
        new CertificateSearchResultDTO[results.length];

    for (int i = 0; i < resultDtos.length; i++) {
      resultDtos[i] = convert(results[i]);
    }

    return resultDtos;
  }
}
