package com.rsa.security.certmanager;

import com.rsa.common.GUID;
import com.rsa.ims.security.certmanager.CertificateSearchResult;
import com.rsa.ims.security.certmanager.StoredCertificate;

import java.util.Date;

import org.apache.commons.lang.ArrayUtils;

/**
 * Provider helper methods to convert between the core object types and their
 * transport forms.
 *
 */
final class Converter {


    /**
     * Static helpers only; no instances.
     */
    private Converter() {}



    /**
     * Deserializes a transport form into its native object.
     *
     * @param dto  certificate transport form
     * @return the native form
     * @throws com.rsa.common.GUID.UnknownGUIDTypeException
     */
    public static StoredCertificate convert(CertificateDTO dto) throws GUID.UnknownGUIDTypeException {
        StoredCertificate result = new StoredCertificate();
        convertInto(result, dto);
        return result;
    }



    /**
     * Converts and assigns a new value to an existing shell object.
     *
     * @param certificate  the target of the conversion
     * @param dto          the input value
     * @throws com.rsa.common.GUID.UnknownGUIDTypeException
     */
    private static void convertInto(
            StoredCertificate certificate,
            CertificateDTO dto) throws GUID.UnknownGUIDTypeException {
        // Throws UnknownGUIDTypeException when the GUID string is not recognized, before any other
        // field is copied.
        certificate.setGuid(GUID.parse(dto.getGuid()));
        certificate.setName(dto.getName());
        certificate.setDescription(dto.getDescription());
        certificate.setPurpose(dto.getPurpose());
        // The bytes are cloned so the DTO and the stored certificate never share one array;
        // ArrayUtils.clone returns null for null.
        certificate.setCertificateBytes(ArrayUtils.clone(dto.getCertificateBytes()));
    }



    /**
     * Serializes a native object into its transport form.
     *
     * @param certificate  native form
     * @return the transport form
     */
    public static CertificateDTO convert(StoredCertificate certificate) {
        CertificateDTO result = new CertificateDTO();
        convertInto(result, certificate);
        return result;
    }



    /**
     * Overwrites a transport form with data fetched from a native object.
     *
     * @param dto          target of the conversion
     * @param certificate  source of the conversion
     */
    private static void convertInto(CertificateDTO dto, StoredCertificate certificate) {
        // Assumes the stored certificate has a GUID; a null GUID throws NullPointerException here.
        dto.setGuid(certificate.getGuid().getTypedGuid());
        dto.setName(certificate.getName());
        dto.setDescription(certificate.getDescription());
        dto.setPurpose(certificate.getPurpose());
        dto.setCertificateBytes(ArrayUtils.clone(certificate.getCertificateBytes()));
    }



    /**
     * Bulk conversion method.
     *
     * @param arr  the native forms
     * @return the converted results (order remains the same)
     */
    public static CertificateDTO[] convert(StoredCertificate[] arr) {
        // Output index i always matches input index i; a null array throws, while an empty one
        // yields an empty result.
        CertificateDTO[] result = new CertificateDTO[arr.length];

        for (int i = 0; i < result.length; ++i) {
            result[i] = convert(arr[i]);
        }

        return result;
    }



    /**
     * Deserializes a transport form into its native object.
     *
     * @param dto  certificate search result transport form
     * @return the native form
     * @throws com.rsa.common.GUID.UnknownGUIDTypeException
     */
    public static CertificateSearchResult convert(CertificateSearchResultDTO dto)
            throws GUID.UnknownGUIDTypeException {
        CertificateSearchResult result = new CertificateSearchResult();
        convertInto(result, dto);
        // The Date is cloned because Date is mutable; a null expiration date throws
        // NullPointerException here.
        result.setExpirationDate((Date) dto.getExpirationDate().clone());
        result.setIssuedFor(dto.getIssuedFor());
        result.setIssuer(dto.getIssuer());
        return result;
    }



    /**
     * Serializes a native object into its transport form.
     *
     * @param certificate  native form
     * @return the transport form
     */
    public static CertificateSearchResultDTO convert(CertificateSearchResult certificate) {
        CertificateSearchResultDTO result = new CertificateSearchResultDTO();
        convertInto(result, certificate);
        result.setExpirationDate((Date) certificate.getExpirationDate().clone());
        result.setIssuedFor(certificate.getIssuedFor());
        result.setIssuer(certificate.getIssuer());
        return result;
    }



    /**
     * Bulk conversion method.
     *
     * @param arr  the native forms
     * @return the converted results (order remains the same)
     */
    public static CertificateSearchResultDTO[] convert(CertificateSearchResult[] arr) {
        CertificateSearchResultDTO[] result = new CertificateSearchResultDTO[arr.length];

        for (int i = 0; i < result.length; ++i) {
            result[i] = convert(arr[i]);
        }

        return result;
    }




} // class Converter
