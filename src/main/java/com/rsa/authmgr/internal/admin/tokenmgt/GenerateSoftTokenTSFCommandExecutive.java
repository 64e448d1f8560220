/*
 * Fills a soft-token request's TSF (the string the exporter returns) on a
 * GenerateSoftTokenTSFCommand. performExecute first reads the request's single token GUID and
 * loads that Token, then loads the soft token profile the request names, and calls the exporter
 * only when the profile's delivery method matches an entry of lookupStrings; any other method is
 * rejected. The three collaborators come in through setters and must be set before execution,
 * since the helpers call them directly. Each helper rewraps com.rsa.common exceptions as the
 * same-named com.rsa.command exceptions, passing the original as the cause.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.GenerateSoftTokenTSFCommand;
import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommandExecutive;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class GenerateSoftTokenTSFCommandExecutive implements
TargetableCommandExecutive<GenerateSoftTokenTSFCommand> {

	/** Trace logger */
	private static final TraceLog traceLog = TraceLog
			.getTraceLogger(GenerateSoftTokenTSFCommandExecutive.class);

	/**
	 * Resolves a GUID to a Token in lookupToken; a null here would fail at that call.
	 */
	private TokenAdministration tokenAdmin;

	public void setTokenAdmin(TokenAdministration tokenAdmin) {
		this.tokenAdmin = tokenAdmin;
	}

	/**
	 * Set the token types administration service this executive will use
	 * @param tokenTypesAdmin TokenTypesAdministration
	 */
	public void setTokenTypesAdmin(TokenTypesAdministration tokenTypesAdmin) {
		this.tokenTypesAdmin = tokenTypesAdmin;
	}

	/**
	 * Set the exporter this executive will use
	 * @param exporter {@link SoftTokenTsfExporter}
	 */
	public void setExporter(SoftTokenTsfExporter exporter) {
		this.exporter = exporter;
	}

	/**
	 * Resolves the request's profile GUID to a SoftTokenProfile in lookupProfile.
	 */
	private TokenTypesAdministration tokenTypesAdmin;
	/**
	 * Produces the TSF string from the looked-up Token and the original request.
	 */
	private SoftTokenTsfExporter exporter;

	@Override
	public void performExecute(GenerateSoftTokenTSFCommand command)
			throws CommandException, SystemException {

		// A malformed or unknown token id fails here, before the profile is read, and the exporter
		// is reached only after both lookups succeed.
		GUID tokenId = parseTokenGuid(command);
		Token token = lookupToken(tokenId);
		SoftTokenProfile sdp = lookupProfile(command);
		String tsf = null;
		
		// The comparison ignores case; for any other delivery method the exporter is never called
		// and setTsf is never reached.
		if (sdp.getTokenDeliveryMethod().equalsIgnoreCase(lookupStrings[3])) {
			tsf = issueTsf(command.getSoftTokenRequest(),token);
		} else {
			throw new InvalidArgumentException(lookupStrings[4], lookupStrings[0]);
		}
	
		// The caller reads the result back from the command rather than from a return value.
		command.setTsf(tsf);


	}

	private String issueTsf(DistributeSoftTokenRequest request, Token token) 
	throws InsufficientPrivilegeException, ConcurrentUpdateException,
	DataNotFoundException, DuplicateDataException, InvalidArgumentException,
	ObjectInUseException {
		// For example, a com.rsa.common.DataNotFoundException from the exporter leaves as a
		// com.rsa.command DataNotFoundException wrapping it; exceptions not caught here pass
		// through unchanged.
		try {
			return exporter.issueTsf(token, request);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.ObjectInUseException e) {
			throw new ObjectInUseException(e);
		}
	}

	private SoftTokenProfile lookupProfile(GenerateSoftTokenTSFCommand command)
	throws InsufficientPrivilegeException, DataNotFoundException,
	InvalidArgumentException {
		try {
			// A parse that yields null is rejected below, and an UnknownGUIDTypeException is
			// logged at ERROR and turned into an InvalidArgumentException carrying its message.
			GUID profileGuid = GUID.parse(command.getSoftTokenRequest()
					.getSoftTokenProfileGuid());
			if (profileGuid == null) {
				throw new InvalidArgumentException(
						lookupStrings[1],
						lookupStrings[0]);
			}

			return tokenTypesAdmin.lookupSoftTokenProfile(profileGuid);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e1) {
			traceLog.log(Level.ERROR, e1.getMessage(), e1);
			throw new InvalidArgumentException(e1.getMessage(),
					lookupStrings[2]);
		}
	}

	private Token lookupToken(GUID tokenId) throws InsufficientPrivilegeException,
	DataNotFoundException {
		Token token;
		try {
			// Only insufficient privilege and missing data are translated; the token is returned
			// as the service gives it.
			token = tokenAdmin.lookupToken(tokenId);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		}
		return token;

	}

	private GUID parseTokenGuid(GenerateSoftTokenTSFCommand command)
	throws InvalidArgumentException {
		GUID tokenGuid = null;
		String[] tokenGuids = command.getSoftTokenRequest().getTokenGuids();
		// Exactly one GUID is accepted: an array of zero or two entries is rejected before any
		// parsing or lookup.
		if (tokenGuids.length != 1) {
			throw new InvalidArgumentException(
					lookupStrings[5],
					lookupStrings[0]);
		}
		try {
			// Parse failures are logged at ERROR and rethrown as InvalidArgumentException with the
			// parser's message, so callers see only command exceptions.
			tokenGuid = GUID.parse2(tokenGuids[0]);

		} catch (GUID.UnknownGUIDTypeException e1) {
			traceLog.log(Level.ERROR, e1.getMessage(), e1);
			throw new InvalidArgumentException(e1.getMessage(),
					lookupStrings[2]);
		}
		return tokenGuid;
	}

	private static final String[] lookupStrings = {
		/* 0 */ decodeString(decodeChars("")),
		/* 1 */ decodeString(decodeChars("")),
		/* 2 */ decodeString(decodeChars("")),
		/* 3 */ decodeString(decodeChars("")),
		/* 4 */ decodeString(decodeChars("")),
		/* 5 */ decodeString(decodeChars("")) };

	private static char[] decodeChars(String s) {
		char[] schars = s.toCharArray();
		if (schars.length < 2)
			schars[0] ^= 41;
		return schars;
	}

	/** XORs each character with a repeating five-value key. */
	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; ++i) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 84;
				break;
			case 1:
				mask = 42;
				break;
			case 2:
				mask = 57;
				break;
			case 3:
				mask = 114;
				break;
			default:
				mask = 41;
				break;
			}
			chars[i] ^= (char) (mask);
		}
		return new String(chars).intern();
	}
}
