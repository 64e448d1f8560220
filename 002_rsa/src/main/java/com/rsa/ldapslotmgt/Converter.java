/*
 * Maps LDAP slot connection data and connection-test results between the DTOs used by the commands
 * and the ConnectionInfo and TestResult objects of the slot administration layer. Inbound
 * conversion parses the DTO's GUID text into its raw id. Outbound conversion wraps the raw id back
 * into a typed GUID string and always strips the password. The update variants also record whether
 * the caller supplied a password, and later code reads that through isIgnoringPasswordOnUpdate.
 */
package com.rsa.ldapslotmgt;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.TestResult;

/**
 * This is a helper class containing static methods that help facilitate transporting of connection informations and test results.
 */
public final class Converter {
    private Converter() {}

    public static ConnectionInfo convert(ConnectionInfoDTO dto) throws GUID.UnknownGUIDTypeException {
        ConnectionInfo info = new ConnectionInfo();
        // GUID.parse can raise UnknownGUIDTypeException, which the calling commands turn into an
        // INVALID_GUID argument error.
        info.setInstanceGuid(GUID.parse(dto.getInstanceGuid()).getId());
        info.setPrimaryLdapUrl(dto.getPrimaryLdapUrl());
        info.setSecondaryLdapUrl(dto.getSecondaryLdapUrl());
        info.setUsername(dto.getUsername());
        info.setPassword(dto.getPassword());
        return info;
    }

    public static ConnectionInfo convertForUpdate(ConnectionInfoDTO dto) throws GUID.UnknownGUIDTypeException {
        ConnectionInfo info = convert(dto);
        // A DTO with passwordSet false yields ignoringPasswordOnUpdate true, which marks its
        // password field as not supplied by the caller.
        info.setIgnoringPasswordOnUpdate(!dto.isPasswordSet());
        return info;
    }

    public static ConnectionInfoDTO convert(ConnectionInfo info) throws SystemException {
        ConnectionInfoDTO dto = new ConnectionInfoDTO();
        dto.setInstanceGuid(new IMSGUID(info.getInstanceGuid()).getTypedGuid());
        dto.setPrimaryLdapUrl(info.getPrimaryLdapUrl());
        dto.setSecondaryLdapUrl(info.getSecondaryLdapUrl());
        dto.setUsername(info.getUsername());
        // unset password and flag
        dto.setPassword(null);
        dto.setPasswordSet(false);
        return dto;
    }

    public static ConnectionInfo[] convert(ConnectionInfoDTO[] dtos) throws GUID.UnknownGUIDTypeException {
        // The output keeps the input order and length, and an empty array gives an empty array.
        // The first element that fails to parse aborts the whole conversion.
        ConnectionInfo[] infos = new ConnectionInfo[dtos.length];
        for (int i = 0; i < dtos.length; i++) {
            infos[i] = convert(dtos[i]);
        }
        return infos;
    }

    public static ConnectionInfoDTO[] convert(ConnectionInfo[] infos) {
        ConnectionInfoDTO[] dtos = new ConnectionInfoDTO[infos.length];
        for (int i = 0; i < infos.length; i++) {
            dtos[i] = convert(infos[i]);
        }
        return dtos;
    }

    public static ConnectionInfo[] convertForUpdate(ConnectionInfoDTO[] dtos) throws GUID.UnknownGUIDTypeException {
        ConnectionInfo[] infos = new ConnectionInfo[dtos.length];
        for (int i = 0; i < dtos.length; i++) {
            infos[i] = convertForUpdate(dtos[i]);
        }
        return infos;
    }

    public static TestResultDTO convert(TestResult result) {
        TestResultDTO dto = new TestResultDTO();

        // Primary and secondary outcomes are copied as separate fields, so a caller can tell which
        // URL of an instance failed.
        dto.setInstanceGuid(new IMSGUID(result.getInstanceGuid()).getTypedGuid());
        dto.setSuccessful(result.isSuccessful());
        dto.setFailureMessageKey(result.getFailureMessageKey());
        dto.setFailureMessageParams(result.getFailureMessageParams());
        dto.setSecondarySuccessful(result.isSecondarySuccessful());
        dto.setSecondaryFailureMessageKey(result.getSecondaryFailureMessageKey());
        dto.setSecondaryFailureMessageParams(result.getSecondaryFailureMessageParams());

        return dto;
    }

    public static TestResultDTO[] convert(TestResult[] results) {
        TestResultDTO[] dtos = new TestResultDTO[results.length];
        for (int i = 0; i < results.length; i++) {
            dtos[i] = convert(results[i]);
        }
        return dtos;
    }
}
