/*
 * Maps connection infos and test results between the command-layer DTOs and the service-side
 * ConnectionInfo and TestResult types. DTO-to-service conversion parses the string instance GUID
 * into its id. Service-to-DTO conversion rebuilds the typed GUID string through IMSGUID and drops
 * the password. The array overloads apply the single-item conversion in order and return a new
 * array of the same length.
 */
package com.rsa.ldapslotmgt;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.TestResult;

public final class Converter {

	private Converter() {
	}

	public static ConnectionInfo convert(ConnectionInfoDTO cmdDto)
	throws GUID.UnknownGUIDTypeException {

		ConnectionInfo bizDto = new ConnectionInfo();
		// GUID.parse throws UnknownGUIDTypeException for a string it cannot read; the add command
		// maps that to an INVALID_GUID error.
		bizDto.setInstanceGuid(GUID.parse(
				cmdDto.getInstanceGuid()).getId());

		bizDto.setPrimaryLdapUrl(cmdDto.getPrimaryLdapUrl());
		bizDto.setSecondaryLdapUrl(cmdDto.getSecondaryLdapUrl());
		bizDto.setUsername(cmdDto.getUsername());
		bizDto.setPassword(cmdDto.getPassword());
		bizDto.setGssApiSupported(cmdDto.isGssApiSupported());
		bizDto.setLdapCertificate(cmdDto.getLdapCertificate());
		return bizDto;
	}

	public static ConnectionInfo convertForUpdate(ConnectionInfoDTO cmdDto)
	throws GUID.UnknownGUIDTypeException {

		ConnectionInfo bizDto = convert(cmdDto);
		// Example: a DTO produced by convert(ConnectionInfo) has passwordSet false, so feeding it
		// back unchanged gives ignoringPasswordOnUpdate true.
		bizDto.setIgnoringPasswordOnUpdate(!cmdDto.isPasswordSet());
		return bizDto;
	}

	public static ConnectionInfoDTO convert(ConnectionInfo bizDto) {
		ConnectionInfoDTO cmdDto = new ConnectionInfoDTO();
		cmdDto.setInstanceGuid(new IMSGUID(bizDto.getInstanceGuid())
		.getTypedGuid());
		cmdDto.setPrimaryLdapUrl(bizDto.getPrimaryLdapUrl());
		cmdDto.setSecondaryLdapUrl(bizDto.getSecondaryLdapUrl());
		cmdDto.setUsername(bizDto.getUsername());
		cmdDto.setGssApiSupported(bizDto.isGssApiSupported());
		cmdDto.setLdapCertificate(bizDto.getLdapCertificate());

		// The password is never passed back to the caller
		cmdDto.setPassword(null);
		cmdDto.setPasswordSet(false);

		return cmdDto;
	}

	public static ConnectionInfo[] convert(ConnectionInfoDTO[] cmdDtos)
	throws GUID.UnknownGUIDTypeException {

		// The input array must not be null; an empty array gives an empty result. If any element
		// fails to convert, the exception propagates and no partial array is returned.
		ConnectionInfo[] bizDtos = new ConnectionInfo[cmdDtos.length];

		for (int i = 0; i < cmdDtos.length; i++) {
			bizDtos[i] = convert(cmdDtos[i]);
		}

		return bizDtos;
	}

	/**
	 * Used for lookup results, so every DTO returned this way has a null password.
	 */
	public static ConnectionInfoDTO[] convert(ConnectionInfo[] bizDtos) {
		ConnectionInfoDTO[] cmdDtos = new ConnectionInfoDTO[bizDtos.length];

		for (int i = 0; i < bizDtos.length; i++) {
			cmdDtos[i] = convert(bizDtos[i]);
		}

		return cmdDtos;
	}

	/**
	 * Same loop as convert(ConnectionInfoDTO[]), but each element also gets the ignore-password
	 * flag.
	 */
	public static ConnectionInfo[] convertForUpdate(ConnectionInfoDTO[] cmdDtos)
	throws GUID.UnknownGUIDTypeException {

		ConnectionInfo[] bizDtos = new ConnectionInfo[cmdDtos.length];

		for (int i = 0; i < cmdDtos.length; i++) {
			bizDtos[i] = convertForUpdate(cmdDtos[i]);
		}

		return bizDtos;
	}

	public static TestResultDTO convert(TestResult bizResult) {
		TestResultDTO cmdResult = new TestResultDTO();
		cmdResult.setInstanceGuid(new IMSGUID(bizResult.getInstanceGuid())
		.getTypedGuid());
		cmdResult.setSuccessful(bizResult.isSuccessful());
		cmdResult
		.setFailureMessageKey(bizResult.getFailureMessageKey());
		cmdResult.setFailureMessageParams(bizResult
				.getFailureMessageParams());
		final Exception failureCause = bizResult.getFailureCause();
		// Only the cause's localized message crosses over, not the exception; a null cause leaves
		// the DTO field unset.
		if (failureCause != null) {
			cmdResult.setFailureCause(failureCause
					.getLocalizedMessage());
		}
		cmdResult.setSecondaryChecked(bizResult.isSecondaryChecked());
		cmdResult.setSecondarySuccessful(bizResult
				.isSecondarySuccessful());
		cmdResult.setSecondaryFailureMessageKey(bizResult
				.getSecondaryFailureMessageKey());
		cmdResult.setSecondaryFailureMessageParams(bizResult
				.getSecondaryFailureMessageParams());
		final Exception secondaryFailureCause = bizResult.getSecondaryFailureCause();
		if (secondaryFailureCause != null) {
			cmdResult.setSecondaryFailureCause(secondaryFailureCause.getLocalizedMessage());
		}
		cmdResult.setBaseDn(bizResult.getBaseDn());
		cmdResult.setType(bizResult.getType());
		return cmdResult;
	}

	public static TestResultDTO[] convert(TestResult[] bizDtos) {
		TestResultDTO[] cmdDtos = new TestResultDTO[bizDtos.length];

		for (int i = 0; i < bizDtos.length; i++) {
			cmdDtos[i] = convert(bizDtos[i]);
		}

		return cmdDtos;
	}

}
