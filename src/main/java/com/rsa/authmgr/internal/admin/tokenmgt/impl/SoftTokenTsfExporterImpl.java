/*
 * Turns soft tokens into transfer strings, one at a time or in bulk, with the bulk result saved as
 * a stored file whose GUID is returned. issueBulkTSF checks its input, writes a header to a
 * temporary file, then for each token calls issueTsf and writes one line per token. It reports
 * each outcome to the event handler and stops early when cancellation is requested. issueTsf
 * checks authorization and the profile's delivery method, then buildTsfForToken resolves the
 * password, persists the token's new profile and device type, exports the token encrypted with the
 * server private key and converts that export with CtfCreator. Failures are written to the audit
 * log with a reason matching the exception type, and each successful conversion is audited.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.internal.admin.filemgt.FileNotReadableException;
import com.rsa.authmgr.internal.admin.filemgt.FileTooBigException;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExportEventHandler;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenTsfExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenCharSet;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.keystoremgt.KeyStoreException;
import com.rsa.authmgr.internal.token.aes.TokenExport;
import com.rsa.authmgr.internal.token.aes.TokenRecord;
import com.rsa.authmgr.internal.token.aes.exceptions.RSADecryptionErrorException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.lockbox.crypto.EncoderUtils;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.securidlib.exceptions.DecryptFailException;
import com.rsa.securidlib.exceptions.InvalidParameterException;
import com.rsa.securidlib.exceptions.SecurIDLibException;
import com.rsa.securidlib.sdtid.exceptions.SdtidFileParseException;
import com.rsa.security.SecurityContext;
import com.rsa.tokenconverter.SdtidToCtf.CtfCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivilegedAction;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implementation for softtoken tsf export
 *
 */
public class SoftTokenTsfExporterImpl extends SoftTokenExporterBase implements SoftTokenTsfExporter {
    private static final TraceLog exportTraceLog = TraceLog.getTraceLogger(SoftTokenTsfExporterImpl.class);
    
    private static final AuditLog exportAuditLog = AuditLogFactory.getLog(SoftTokenTsfExporterImpl.class);
	
    public static int tokenBatchSize;

    /**
     * Indexed texts used below as exception messages and keys, log messages, the temporary file
     * name parts and the bulk file header; each index is tied to its use site, so reordering the
     * array changes which text each site gets.
     */
    private static final String[] stringLiterals = {decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")), decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")), decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")), decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")), decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes("")),
            decodeString(prepareKeyBytes(""))};

	/**
	 * One token's failure does not abort the batch: the exception is reported to the handler and
	 * passed to handleException, and the loop moves on. Only input checks, file creation and file
	 * persistence failures end the call with an exception.
	 */
	@Override
	public GUID issueBulkTSF(Token[] filteredTokens, DistributeSoftTokenRequest redisTributedSoftTokenRequest, SoftTokenExportEventHandler eventHandler) throws InvalidArgumentException, DuplicateDataException,
			DataNotFoundException, InsufficientPrivilegeException, ConcurrentUpdateException, SystemException {

        // ArrayUtils.isEmpty treats a null array like an empty one, so both are rejected before
        // any file is created.
        if (ArrayUtils.isEmpty(filteredTokens)) {
            throw new InvalidArgumentException(stringLiterals[3], stringLiterals[19]);
        }
        // maxTokensPerRequest comes from the base class; for example, with a limit of 100, a
        // request with 101 tokens is rejected here before any work is done.
        if (filteredTokens.length > maxTokensPerRequest) {
            throw new InvalidArgumentException(stringLiterals[12]
                    + maxTokensPerRequest + stringLiterals[18], stringLiterals[6], new Object[] {Integer.valueOf(maxTokensPerRequest)});
        }
        // The handler is required because the loop reports every token to it and polls it for
        // cancellation.
        if (eventHandler == null) {
            throw new InvalidArgumentException(stringLiterals[15], stringLiterals[4]);
        }

		/*
		 * Get Temp File
		 */
		File temp = null;
		FileOutputStream out = null;
		GUID fileId;
		try {
			// deleteOnExit is only a fallback; the finally block deletes the file as soon as it
			// has been persisted or the call has failed.
			temp = File.createTempFile(stringLiterals[5], stringLiterals[9]);
			temp.deleteOnExit();
			out = new FileOutputStream(temp);
			try {
				// The header is written once, before any token lines, using the platform default
				// charset.
				out.write(stringLiterals[16].getBytes());
			} catch (IOException e) {
				throw new SystemException(stringLiterals[10], e);
			}

			for (Token token : filteredTokens) {
				try {
					// issueTsf audits and persists changes to the token itself, so by the time a
					// line is written the token record has already been updated.
					String ctf = issueTsf(token, redisTributedSoftTokenRequest);
					Principal principal = lookupPrincipal(token);
					// The profile is looked up and validated again for every token from the same
					// request object, so a profile problem shows up as a per-token failure rather
					// than a batch failure.
					SoftTokenProfile profile = softTokenExportHelper
							.lookupAndValidateRequestedProfile(redisTributedSoftTokenRequest);
					StringBuilder sb = new StringBuilder();
					// Line fields, in order: serial number, user ID, email (an empty string when
					// null, via defaultString), transfer string and profile name, ended by a
					// newline; nothing is written for a token unless every lookup before the write
					// succeeded.
					sb.append(token.getSerialNumber()).append("");
					sb.append(principal.getUserID()).append("");
					sb.append(StringUtils.defaultString(principal.getEmail())).append("");
					sb.append(ctf).append("");
					sb.append(profile.getProfileName()).append("\n");
					out.write(sb.toString().getBytes());
					eventHandler.tokenIssueSucceeded(token.getId());
				} catch (Exception e) {
					eventHandler.tokenIssueFailed(token.getId());
					handleException(eventHandler, token, e);
				}
				// stop processing the remaining tokens once cancellation is requested
				if (eventHandler.isCancelRequested())
					break;
			}

			// The file is persisted with whatever lines were written, even when the loop was
			// cancelled or every token failed. FileOutputStream does not buffer, so written bytes
			// are already in the file although the stream is closed only in finally.
			fileId = fileDataAdministration.persistFile(temp.getAbsolutePath(),stringLiterals[1]);

		} catch (IOException e) {
			if (exportTraceLog.isEnabled(Level.ERROR)) {
				exportTraceLog.log(Level.ERROR, stringLiterals[0], e);
			}
			throw new InvalidArgumentException(stringLiterals[11], stringLiterals[13], null);
		} catch (FileTooBigException e) {
			throw new InvalidArgumentException(stringLiterals[7], stringLiterals[14], null);
		} catch (FileNotReadableException e) {
			throw new InvalidArgumentException(stringLiterals[17], stringLiterals[2], null);
		} finally {
			// Closing and deleting happen on every path, after persistFile has run on the success
			// path, so the temporary file never outlives the call.
			try {
				if (out != null ) {
					out.close();
				}
			} catch (IOException e) {
				traceLog.log(Level.ERROR, stringLiterals[8], e);
			}
			if ((temp != null) && (temp.exists())) {
				temp.delete();
			}
		}
		return fileId;
	
	}
	
	
	/**
	 * Returns the transfer string for a single token. Failures from buildTsfForToken are audited
	 * with a reason specific to each exception type and then rethrown unchanged.
	 */
	@Override
	public String issueTsf(Token token,DistributeSoftTokenRequest requestedProfileInput) 
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, DuplicateDataException, ObjectInUseException 
	{
		//retrieve the current admin user that is logged in
		final String principalInSession = getPrincipalInSession();
		
		// check authorization
		if (!isTokenIssueAuthz(token)) {
			// The failure is audited before throwing, so a refused export still leaves an audit
			// record.
			exportAuditLog.logAdminEvent(AMAdminActionKey.EXPORT_SOFT_TOKEN, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, token.getSimpleDomainObjectDetails(), null);
			throw new InsufficientPrivilegeException(stringLiterals[23], stringLiterals[22], new Object[] {principalInSession});
		}

		// retrieve requestedProfile requested for issuance
		SoftTokenProfile requestedProfile = this.softTokenExportHelper.lookupAndValidateRequestedProfile(requestedProfileInput);

		// check the delivery method of the requested profile
		String deliveryMethod = "";
		// Only profiles whose delivery method equals the configured literal can be issued here;
		// any other method is rejected before the token is touched.
		if (!(deliveryMethod = requestedProfile.getTokenDeliveryMethod()).equals(stringLiterals[26]))
		{
			throw new InvalidArgumentException(stringLiterals[25], stringLiterals[24], new Object[] {principalInSession});
		}

		String tsf;
		try {
			tsf = this.buildTsfForToken(token, requestedProfile, requestedProfileInput);
		} catch (TsfPasswordLimitExceededException excp) {
			exportAuditLog.logAdminEvent(AMAdminActionKey.EXPORT_SOFT_TOKEN, Result.FAIL, AMReasonKey.TOKENMGT_SOFTTOKEN_ISSUE_TSF_PASSWORD_EXCEED_LIMIT, token.getSimpleDomainObjectDetails(), null);
			throw excp;
		} catch (InvalidArgumentException excp) {
			exportAuditLog.logAdminEvent(AMAdminActionKey.EXPORT_SOFT_TOKEN, Result.FAIL, AMReasonKey.INVALID_ARGUMENT_EXCEPTION, token.getSimpleDomainObjectDetails(), null);
			throw excp;
		} catch (DataNotFoundException excp) {
			exportAuditLog.logAdminEvent(AMAdminActionKey.EXPORT_SOFT_TOKEN, Result.FAIL, AMReasonKey.DATA_NOT_FOUND_EXCEPTION, token.getSimpleDomainObjectDetails(), null);
			throw excp;
		} catch (ConcurrentUpdateException excp) {
			exportAuditLog.logAdminEvent(AMAdminActionKey.EXPORT_SOFT_TOKEN, Result.FAIL, ReasonKey.CONCURRENT_UPDATE_FKEY, token.getSimpleDomainObjectDetails(), null);
			throw excp;
		} catch (DuplicateDataException excp) {
			exportAuditLog.logAdminEvent(AMAdminActionKey.EXPORT_SOFT_TOKEN, Result.FAIL, ReasonKey.DUPLICATE_ENTRY_EXISTS, token.getSimpleDomainObjectDetails(), null);
			throw excp;
		} catch (InsufficientPrivilegeException excp) {
			exportAuditLog.logAdminEvent(AMAdminActionKey.EXPORT_SOFT_TOKEN, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, token.getSimpleDomainObjectDetails(), null);
			throw excp;
		} catch (ObjectInUseException excp) {
			// ObjectInUseException has no specific reason key, so it is audited as unexpected.
			exportAuditLog.logAdminEvent(AMAdminActionKey.EXPORT_SOFT_TOKEN, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, token.getSimpleDomainObjectDetails(), null);
			throw excp;
		}

		return tsf;
	}

	/**
	 * The password is resolved before the token is modified, so an unknown protect method or an
	 * over-long password fails before updateTokenRecord persists anything. The export stream is
	 * encrypted with the request's raw password string, while the conversion receives the resolved
	 * password characters.
	 */
	private String buildTsfForToken(Token token, SoftTokenProfile profile, DistributeSoftTokenRequest requestedProfileInput) 
			throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, DuplicateDataException, InsufficientPrivilegeException, ObjectInUseException 
	{
		//Lookup this passed in token's corresponding principal
		Principal principal = lookupPrincipal(token);

		// retrieve the tsf password
		char[] password = resolvePasswordChars(requestedProfileInput,principal);
		
		SoftTokenDeviceType requestedDeviceType = profile.getSoftTokenDeviceType();

		// Update the passed in token with the associated requestedProfile and device type
		token.setSoftTokenProfileId(profile.getId());
		token.setSoftTokenDeviceTypeId(requestedDeviceType.getId());

		// persist the profile and device type changes of the token
		this.updateTokenRecord(token, requestedProfileInput, profile);

		String tsfString = convertToCtf(exportTokenStream(token, principal, requestedProfileInput.getPassword()), 
				password, 
				deviceBindingLength(requestedDeviceType),
				tsfPrefixOf(requestedDeviceType));
		
		// add successful audit event
	    exportAuditLog.logAdminEvent(AMAdminActionKey.EXPORT_SOFT_TOKEN, token.getSimpleDomainObjectDetails(), ArrayUtils.EMPTY_STRING_ARRAY);
		
		return tsfString;
	}
	
	private String tsfPrefixOf(SoftTokenDeviceType deviceType) {
		String tsfDevicePrefix = deviceType.getTsfPrefix();
		// A null prefix becomes an empty string, so convertToCtf never passes null to CtfCreator.
		return tsfDevicePrefix == null ? "" : tsfDevicePrefix;
	}

	private Integer deviceBindingLength(SoftTokenDeviceType deviceType) {
		// retrieve the device binding length of the device type, 40 if none is set
		Integer deviceBindingLen = deviceType.getDeviceBindingLen();
		// For example, a device type with a null binding length yields 40, while one set to 48
		// yields 48.
		return deviceBindingLen == null ? 40 : deviceBindingLen;
	}

	/**
	 * Builds the encrypted token export in memory and returns it as an input stream for
	 * convertToCtf. No file is involved, and the whole export is held in the byte array.
	 */
	private ByteArrayInputStream exportTokenStream(Token token,Principal principal, String passwordString) {

		// Get the private key for export encryption from Key Admin
		JSAFE_PrivateKey privateKey = getPrivateKey();

		// Create an stream to export the token to
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		try {
			// Create the tokenExport object
			TokenExport tokenExport = new TokenExport(privateKey, this.secureRandom, TokenCharSet.getCharset(),
					byteStream, passwordString);

			// Extract the TokenRecord from the passed in token
			TokenRecord tokenRec = this.tokenRecordConverter.convertToTokenRec(token);

			String firstName = principal.getFirstName();
			// A null or empty first name is replaced by a single space, so addToken never receives
			// an empty first name.
			if (StringUtils.isEmpty(firstName))
				firstName = " ";

			// Add the token to the tokenExport packet
			tokenExport.addToken(tokenRec, true, 
					principal.getUserID(), firstName,
					principal.getLastName(),
					token.getSoftidProtectMethod());

			// Write the export to the stream
			tokenExport.save();

		} catch (IOException e) {
			// exportTokenStream declares no checked exceptions, so both failure types are logged
			// and wrapped in SystemException.
			exportTraceLog.log(Level.ERROR, stringLiterals[27], e);
			throw new SystemException(e);
		} catch (RSADecryptionErrorException e) {
			exportTraceLog.log(Level.ERROR, stringLiterals[27], e);
			throw new SystemException(e);
		}

		// Return the write stream for the conversion function
		return new ByteArrayInputStream(byteStream.toByteArray());
	}
	
	
	private JSAFE_PrivateKey getPrivateKey() {

		// Fetches the server private key under SecurityContext.doAsSystem; a KeyStoreException is
		// rethrown as SystemException carrying the inner class's message.
		return SecurityContext.doAsSystem(new PrivilegedAction<JSAFE_PrivateKey>() {
			private final String message = decodeString(prepareKeyBytes(""));
			
			@Override
			public JSAFE_PrivateKey run() {
				try {
					return keyStoreAdministration.getServerPrivateKey();
				} catch (KeyStoreException e) {
					throw new SystemException(message, e);
				}
			}

			private char[] prepareKeyBytes(String s) {
				char[] cs = s.toCharArray();
				if (cs.length < 2) {
					cs[0] ^= 0x1e;
				}
				return cs;
			}

			private String decodeString(char[] cs) {
				int length = cs.length;
				for (int i = 0; i < length; i++) {
					int mask;
					switch (i % 5) {
						case 0:
							mask = 13;
							break;
						case 1:
							mask = 13;
							break;
						case 2:
							mask = 120;
							break;
						case 3:
							mask = 126;
							break;
						default:
							mask = 30;
							break;
					}
					cs[i] = (char) (cs[i] ^ mask);
				}
				return new String(cs).intern();
			}
		});
	}

	/**
	 * Configures the converter with the device prefix and binding length, then converts the stream
	 * using the password's bytes from EncoderUtils.charsToBytes. A parameter error from the
	 * library becomes InvalidArgumentException carrying the library's message; decryption, parse
	 * and other library errors become SystemException.
	 */
	private String convertToCtf(InputStream encryptedDataStream, char[] password, Integer deviceBindingLen,String deviceTypePrefix) throws InvalidArgumentException {

		CtfCreator creator = new CtfCreator();

		try {
			// Configure the tokenConverter for TSF generation
			creator.setConfiguration(2,
				false,
				deviceTypePrefix,
				deviceBindingLen);

			return creator.sdtidToCtfString(encryptedDataStream, EncoderUtils.charsToBytes(password));
		} catch (InvalidParameterException e) {
			exportTraceLog.log(Level.ERROR, stringLiterals[20], e);
			throw new InvalidArgumentException(e.getMessage(), stringLiterals[21]);
		} catch (DecryptFailException e) {
			exportTraceLog.log(Level.ERROR, stringLiterals[20], e);
			throw new SystemException(e);
		} catch (SdtidFileParseException e) {
			exportTraceLog.log(Level.ERROR, stringLiterals[20], e);
			throw new SystemException(e);
		} catch (SecurIDLibException e) {
			exportTraceLog.log(Level.ERROR, stringLiterals[20], e);
			throw new SystemException(e);
		}

	}

	/**
	 * Protect method -1 gives an empty password, 0 the requested password, 1 the user ID, and 2
	 * the user ID followed by the requested password; any other value is rejected. For example,
	 * with method 2, user ID "ab12" and password "pass" give "ab12pass", 8 characters.
	 */
	private char [] resolvePasswordChars(DistributeSoftTokenRequest requestedProfileInput, Principal principal) throws InvalidArgumentException {
		
		char[] password = null;
		switch(requestedProfileInput.getProtectedMethod())
		{
			case -1:
				// no password
				password = ArrayUtils.EMPTY_CHAR_ARRAY;
				break;
			case 0:
				// requested password
				password = requestedProfileInput.getPassword().toCharArray();
				break;
			case 1:
				// user id
				password = principal.getUserID().toCharArray();
				break;
			case 2:
				// user id followed by the requested password
				StringBuilder sb = new StringBuilder();
				sb.append(principal.getUserID()).append(requestedProfileInput.getPassword());
				password = sb.toString().toCharArray();
				break;
			default:
				throw new InvalidArgumentException(stringLiterals[28],stringLiterals[21]);
		}

		//TSF password can only be a maximum length of 24
		if (password.length > 24) { 
			// For example, a 20-character user ID with a 5-character password under method 2 gives
			// 25 characters, which exceeds 24 and is rejected.
			throw new TsfPasswordLimitExceededException();
		}

		return password;
	}

	private static char[] prepareKeyBytes(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) {
			cs[0] ^= 4;
		}
		return cs;
	}

	/**
	 * XORs each character in place with a mask that cycles every five positions, then returns the
	 * interned String of the result.
	 */
	private static String decodeString(char[] cs) {
		int length = cs.length;
		for (int i = 0; i < length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 52;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 90;
					break;
				default:
					mask = 4;
					break;
			}
			cs[i] = (char) (cs[i] ^ mask);
		}
		return new String(cs).intern();
	}
	
	/**
	 * A separate subclass so that issueTsf can tell the password-length failure apart from other
	 * InvalidArgumentExceptions and audit it with its own reason. It is a non-static inner class,
	 * so each instance holds a reference to the enclosing exporter.
	 */
	private final class TsfPasswordLimitExceededException extends InvalidArgumentException {
		private static final long serialVersionUID = -6352743401683846898L;

		public TsfPasswordLimitExceededException() {
			super("", "");
		} 
	}

}
