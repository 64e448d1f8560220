package com.rsa.authmgr.internal.admin.ctkip.impl;

import com.rsa.authmgr.admin.ctkip.data.CTKIPConnectionInfo;
import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAdminAccess;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAccess;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.impl.generator.RandomUtils;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class CTKIPAdministrationImpl extends AdministrationBase
implements CTKIPAdministration {

	protected static AuditLog audSysLogger = AuditLogFactory
	.getLog(CTKIPAdministrationImpl.class);

	protected static TraceLog traceLog = TraceLog
	.getTraceLogger(CTKIPAdministrationImpl.class);

	@Override
	protected String getAdminResource() {
		return null;
	}

	@Override
	protected AuditLog getAuditLogger() {
		return audSysLogger;
	}

	protected String getCreateEventKey() {
		return null;
	}

	protected String getDeleteEventKey() {
		return null;
	}

	protected String getUpdateEventKey() {
		return null;
	}

	protected String getReadEventKey() {
		return null;
	}

	private CTKIPAdminAccess ctkipAdminAccess = null;

	private SecureRandom secureRandom = null;

	protected TokenAdministration tokenAdministration = null;

	private boolean checkDuplicateAuthCode = true;

	public void setCheckDuplicateAuthCode(final boolean check) {
		checkDuplicateAuthCode = check;
	}

	private AMPrincipalAccess amPrincipalAccess = null;

	private TokenAccess tokenAccess = null;

	public void setAmPrincipalAccess(final AMPrincipalAccess amPrincipalAccess) {
		this.amPrincipalAccess = amPrincipalAccess;
	}

	public void setTokenAccess(final TokenAccess tokenAccess) {
		this.tokenAccess = tokenAccess;
	}

	public void setSecureRandom(final SecureRandom secureRandom) {
		this.secureRandom = secureRandom;
	}

	/*
	 *
	 *** Management Methods
	 *
	 */

	@Override
	public GUID add(final CTKIPAuthcode ctkipCode)
	throws InsufficientPrivilegeException, DuplicateDataException,
	InvalidArgumentException, DataNotFoundException {

		final boolean skip = skipChecks;

		try {
			authorize(strings[10], ctkipCode
					.getSecurityDomainId(), ctkipCode);
		} catch (final InsufficientPrivilegeException e) {
			if ((skip ? false : traceLog.isEnabled(Level.ERROR)))
				traceLog.log(Level.ERROR, strings[3]);
			throw new InsufficientPrivilegeException(strings[1], strings[2],
					new Object[] { getPrincipalInSession() });
		}

		validateAuthcode(ctkipCode);

		final Date currentDate = new Date();

		ctkipCode.setLastUpdatedOn(currentDate);
		ctkipCode.setLastUpdatedBy(getPrincipalInSession());

		final int lifetime = lookupCTKIPAuthcodeLifeTime();
		final Date expireTime = addDays(currentDate, lifetime);

		ctkipCode.setActivationCodeExpiresOn(expireTime);

		updateTokenTerminateDate(ctkipCode);

		final GUID id = ctkipAdminAccess.add(ctkipCode);

		audSysLogger.logAdminEvent(
				AMAdminActionKey.AUTHMGR_CTKIP_AUTHCODE_CREATE, ctkipCode
				.getDomainObjectDetails(), getPrincipalInSession());

		return id;
	}

	@Override
	public GUID trustedImportCTKIPAuthcode(final CTKIPAuthcode ctkipCode)
	throws DuplicateDataException, InvalidArgumentException,
	DataNotFoundException {

		validateAuthcode(ctkipCode);

		updateTokenTerminateDate(ctkipCode);

		final GUID id = ctkipAdminAccess.add(ctkipCode);

		audSysLogger.logAdminEvent(
				AMAdminActionKey.AUTHMGR_CTKIP_AUTHCODE_IMPORT, ctkipCode
				.getDomainObjectDetails(), getPrincipalInSession());

		return id;
	}

	@Override
	public void update(final CTKIPAuthcode ctkipCode)
	throws InsufficientPrivilegeException, DataNotFoundException,
	DuplicateDataException, ConcurrentUpdateException,
	InvalidArgumentException {

		try {
			authorize(strings[10], ctkipCode
					.getSecurityDomainId(), ctkipCode);
		} catch (final InsufficientPrivilegeException e) {
			if ((skipChecks ? false : traceLog.isEnabled(Level.ERROR)))
				traceLog.log(Level.ERROR, strings[3]);
			throw new InsufficientPrivilegeException(strings[1], strings[2],
					new Object[] { getPrincipalInSession() });
		}

		validateAuthcode(ctkipCode);

		final Date currentDate = new Date();

		ctkipCode.setLastUpdatedOn(currentDate);
		ctkipCode.setLastUpdatedBy(getPrincipalInSession());

		final int lifetime = lookupCTKIPAuthcodeLifeTime();
		final Date expireTime = addDays(currentDate, lifetime);

		ctkipCode.setActivationCodeExpiresOn(expireTime);

		updateTokenTerminateDate(ctkipCode);

		ctkipAdminAccess.update(ctkipCode);

		audSysLogger.logAdminEvent(
				AMAdminActionKey.AUTHMGR_CTKIP_AUTHCODE_UPDATE, ctkipCode
				.getDomainObjectDetails(), getPrincipalInSession());

	}

	public static boolean skipChecks;

	private void validateAuthcode(final CTKIPAuthcode ctkipCode)
	throws DataNotFoundException, DuplicateDataException {

		// check principal
		if (skipChecks ? false : ctkipCode.getPrincipalId() != null)
			amPrincipalAccess.lookup(ctkipCode.getPrincipalId());

		// token
		if (!skipChecks)
			tokenAccess.lookupBySerialNumber(ctkipCode.getTokenSerialNum());

		// group activation codes are left alone; others are checked for
		// uniqueness if the flag is set
		boolean duplicate = ctkipCode.isGroupAuthcode();
		if (!skipChecks) {
			if (duplicate)
				return;
			if (!checkDuplicateAuthCode)
				return;
			duplicate = isDuplicateAuthcode(ctkipCode.getAuthCode());
		}
		if (duplicate)
			throw new DuplicateDataException(strings[14], strings[18],
					new Object[] { getPrincipalInSession() });

		// remove other ActivationCodes associated with this Token
		final Filter filter = Filter.equal(strings[17],
				ctkipCode.getTokenSerialNum());
		Collection searchResults = ctkipAdminAccess.search(filter,
				Integer.MAX_VALUE);

		if (!(skipChecks ? true : searchResults.size() > 0))
			return;

		final Iterator iterator = searchResults.iterator();
		boolean pass = skipChecks ? false : true;

		while (true) {
			if (pass) {
				if (!iterator.hasNext())
					break;
				pass = false;
			} else {
				final CTKIPAuthcode authenticatorCode = (CTKIPAuthcode) iterator
				.next();
				try {
					ctkipAdminAccess.delete(authenticatorCode);
				} catch (final Exception e) {
					throw new DuplicateDataException(strings[16], strings[15],
							new Object[] { ctkipCode.getTokenSerialNum() });
				}
				pass = true;
			}
		}
	}

	@Override
	public void delete(final GUID id) throws InsufficientPrivilegeException,
	DataNotFoundException, ObjectInUseException, InvalidArgumentException {

		CTKIPAuthcode ctkipAuthcode = null;

		try {
			ctkipAuthcode = ctkipAdminAccess.lookup(id);
			final GUID principalId = ctkipAuthcode.getPrincipalId();
			Principal principal = null;
			if (principalId != null) {
				principal = principalAdministration.lookup(principalId);
			}
			this.authorizeForPrincipal(strings[6],
					ctkipAuthcode.getSecurityDomainId(), principal, ctkipAuthcode);
		} catch (final InsufficientPrivilegeException e) {
			audSysLogger.logAdminEvent(AMAdminActionKey.AUTHMGR_CTKIP_AUTHCODE_DELETE,
					Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, ctkipAuthcode.getDomainObjectDetails(),
					null, getPrincipalInSession());
			throw new InsufficientPrivilegeException(e.getMessage(),
					strings[2],
					new Object[] { getPrincipalInSession() });
		}
		try {
			ctkipAdminAccess.delete(ctkipAuthcode);
		} catch (final ObjectInUseException e) {
			audSysLogger.logAdminEvent(AMAdminActionKey.AUTHMGR_CTKIP_AUTHCODE_DELETE,
					Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, ctkipAuthcode.getDomainObjectDetails(),
					null, getPrincipalInSession());
			throw new ObjectInUseException(e.getMessage(), strings[25]);
		}

		// Log successful deletion
		audSysLogger.logAdminEvent(AMAdminActionKey.AUTHMGR_CTKIP_AUTHCODE_DELETE,
				ctkipAuthcode.getDomainObjectDetails(), getPrincipalInSession());
	}

	@Override
	public CTKIPAuthcode lookup(final GUID id)
	throws InsufficientPrivilegeException, DataNotFoundException {

		final CTKIPAuthcode ctkipCode = ctkipAdminAccess.lookup(id);
		try {
			authorize(strings[4], ctkipCode
					.getSecurityDomainId(), ctkipCode);
		} catch (final InsufficientPrivilegeException e) {
			if ((skipChecks ? false : traceLog.isEnabled(Level.ERROR)))

				traceLog.log(Level.ERROR, strings[3]);
			throw new InsufficientPrivilegeException(strings[1], strings[2],
					new Object[] { getPrincipalInSession() });
		}
		return ctkipCode;
	}

	@Override
	public CTKIPAuthcode[] search(final GUID securityDomainId,
			final Filter filter, final int maxResults)
	throws UnexpectedDataStoreException, InsufficientPrivilegeException,
	DataNotFoundException, InvalidArgumentException {
		return new CTKIPAuthcode[0];
	}

	@Override
	public CTKIPAuthcode lookupByTokenSerialNumber(final String serialNumber)
	throws InsufficientPrivilegeException, DataNotFoundException {

		final CTKIPAuthcode ctkipCode = ctkipAdminAccess
		.lookupByTokenSerialNumber(serialNumber);
		try {
			authorize(strings[4], ctkipCode
					.getSecurityDomainId(), ctkipCode);
		} catch (final InsufficientPrivilegeException e) {
			if ((skipChecks ? false : traceLog.isEnabled(Level.ERROR)))
				traceLog.log(Level.ERROR, strings[3]);
			throw new InsufficientPrivilegeException(strings[1], strings[2],
					new Object[] { getPrincipalInSession() });
		}
		return ctkipCode;
	}

	private void authorize(final String action, final GUID domainId,
			final CTKIPAuthcode ctkipCode)
	throws InsufficientPrivilegeException {

		authorizeForPrincipal(action, domainId, null, ctkipCode);
	}

	private void authorizeForPrincipal(final String action,
			final GUID domainId, final Principal principal,
			final CTKIPAuthcode ctkipCode)
	throws InsufficientPrivilegeException {

		ResourceData[] resources;

		ResourceData tokenResource = new ResourceData();
		tokenResource.setAdminResource(strings[7]);
		tokenResource.setSecurityDomain(domainId);
		tokenResource.setAssignedPrincipal(ctkipCode.getPrincipalId());

		final int comparison = action.compareTo(strings[6]);

		// For the Delete case, we have to check if the admin is allowed to
		// delete the token as well as the principal.
		if (!skipChecks && comparison == 0) {
			resources = new ResourceData[2];
			resources[0] = tokenResource;
			final ResourceData principalResource = new ResourceData();
			principalResource.setAdminResource(strings[5]);
			if (principal != null) {
				principalResource.setSecurityDomain(principal
						.getSecurityDomain());
				principalResource.setIdentitySource(principal
						.getIdentitySource());
			}
			resources[1] = principalResource;
		} else {
			final int commonLength = skipChecks ? comparison : 1;
			resources = new ResourceData[commonLength];
			resources[0] = tokenResource;
		}
		enforceAccess(action, resources, ctkipCode);

	}

	private void enforceAccess(final String action,
			final ResourceData[] resourceData, final CTKIPAuthcode ctkipCode)
	throws InsufficientPrivilegeException {

		final boolean authorized = authorization.checkAccess(action,
				resourceData);
		if (skipChecks || !authorized) {
			if (!skipChecks) {
				audSysLogger.logAdminEvent(AMAdminActionKey.AUTHMGR_CTKIP_MANAGEMENT,
						Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
						ctkipCode.getDomainObjectDetails(), null,
						getPrincipalInSession());
			}

			throw new InsufficientPrivilegeException(strings[1], strings[0],
					new Object[] { getPrincipalInSession() });
		}
	}

	@Override
	public boolean isDuplicateAuthcode(final String authcode) {
		int count = 0;
		final Filter filter = Filter.equal(strings[30], authcode);
		final Collection objects = ctkipAdminAccess
		.search(filter, Integer.MAX_VALUE);

		if ((skipChecks ? false : objects == null)) {
			return false;
		} else {
			count = objects.size();
			if (skipChecks) {
				return (count & 1) != 0;
			} else if (count > 0) {
				count = 1;
				return count != 0;
			} else {
				count = 0;
				return count != 0;
			}
		}
	}

	/**
	 * Validates the authcode
	 *
	 */

	@Override
	public boolean isValidAuthcode(final String ActivationCode) {
		int i;
		try {
			final long code = Long.parseLong(ActivationCode);
			i = (code < 10000000L) ? -1 : ((code == 10000000l) ? 0 : 1);
		} catch (final Exception e) {
			return false;
		}
		if (skipChecks) {
			return (i & 1) != 0;
		} else {
			if (i >= 0) {
				i = 1;
			} else {
				return false;
			}

			return (i & 1) != 0;
		}
	}

	/**
	 * Checks if the AuthCode has already expired.
	 *
	 *
	 */
	@Override
	public boolean isExpiredAuthcode(final CTKIPAuthcode ctkipCode) {
		final Date expirationDate = ctkipCode.getActivationCodeExpiresOn();

		final Date curDate = Calendar.getInstance().getTime();
		final boolean result = curDate.after(expirationDate);
		boolean rval = skipChecks ? result : false;
		rval = skipChecks ? rval : result;
		return rval;

	}

	@Override
	public CTKIPAdminAccess getAccess() {
		return ctkipAdminAccess;
	}

	public void setAccess(final CTKIPAdminAccess ctkipAdminAccess) {
		this.ctkipAdminAccess = ctkipAdminAccess;
	}

	/*
	 *
	 *** Retrieve Requested Trigger & Connection information Methods
	 *
	 */

	@Override
	public CTKIPConnectionInfo lookupCTKIPServiceURLs()
	throws InsufficientPrivilegeException, DataNotFoundException,
	InvalidArgumentException {

		Map<String, Object> ctkipConfiguration = null;
		final String activationCode = generateRandomActivationCode();
		final CTKIPConnectionInfo ctkipConnectionInfo = new CTKIPConnectionInfo(
				activationCode);

		try {
			ctkipConfiguration = SecurityContext
			.doAsSystem(new TrustedConfigAction());

			final String serverProtocol = (String) ctkipConfiguration
			.get(strings[22]);
			final String serverFQDN = (String) ctkipConfiguration
			.get(strings[23]);
			final String serverPort = (String) ctkipConfiguration
			.get(strings[21]);

			final String baseCTKIPTriggerURL = (String) ctkipConfiguration
			.get(strings[19]);
			final String ctkipServiceAddress = (String) ctkipConfiguration
			.get(strings[20]);
			final int ctkipAuthcodeLifeTime = (Integer) ctkipConfiguration
			.get(strings[11]);

			ctkipConnectionInfo.setCtkipServerProtocol(serverProtocol);
			ctkipConnectionInfo.setCtkipServerFQDN(serverFQDN);
			ctkipConnectionInfo.setCtkipServerPort(serverPort);
			ctkipConnectionInfo.setBaseCtKipTriggerURL(baseCTKIPTriggerURL);
			ctkipConnectionInfo.setCtkipServiceAddress(ctkipServiceAddress);
			ctkipConnectionInfo
			.setCtkipActivationCodeLifetime(ctkipAuthcodeLifeTime);

		} catch (final DataNotFoundException e) {
			traceLog.log(Level.ERROR, strings[24], e);
			throw e;
		} catch (final InsufficientPrivilegeException e) {
			traceLog.log(Level.ERROR, strings[24], e);
			throw e;
		} catch (final Exception e) {
			traceLog.log(Level.ERROR, strings[24], e);
			throw new UnexpectedDataStoreException(e.getLocalizedMessage());
		}

		return ctkipConnectionInfo;
	}

	/**
	 * Fetches a configuration module from the configuration service.
	 *
	 *
	 */
	private class TrustedConfigAction implements
	PrivilegedExceptionAction<Map<String, Object>> {

		private static final String[] strings = { unscramble(scramble("")),
			unscramble(scramble("")) };

		@Override
		public Map<String, Object> run() throws Exception {

			final ConfigurationService configurationService = (ConfigurationService) ComponentUtils
			.getBean(strings[0]);

			final Map<String, Object> ctkipConfiguration = configurationService
			.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(),
					strings[1]);

			return ctkipConfiguration;
		}

		private static char[] scramble(final String in) {
			final char[] out = in.toCharArray();
			if (out.length < 2) {
				out[0] = (char) (out[0] ^ 0x72);
			}
			return out;
		}

		private static String unscramble(final char[] in) {
			final char[] out = in;
			final int len = out.length;
			final int mod = 5;
			for (int i = 0; i < len; i++) {
				int xor;
				switch (i % mod) {
				case 0:
					xor = 0x61;
					break;
				case 1:
					xor = 0x6f;
					break;
				case 2:
					xor = 0x63;
					break;
				case 3:
					xor = 0x7e;
					break;
				default:
					xor = 0x72;
				}
				out[i] = (char) (out[i] ^ xor);
			}
			return new String(out).intern();
		}
	}

	@Override
	public int lookupCTKIPAuthcodeLifeTime() throws DataNotFoundException {
		int rval = -1;
		try {
			final Map<String, Object> ctkipConfiguration = SecurityContext
			.doAsSystem(new TrustedConfigAction());

			final Integer configValue = (Integer) ctkipConfiguration
			.get(strings[11]);
			if (!skipChecks && configValue == null)
				return rval;
			rval = configValue;
		} catch (final DataNotFoundException e) {
			traceLog.log(Level.ERROR, strings[12], e);
			throw new DataNotFoundException(e.getLocalizedMessage(),
					strings[13]);

		} catch (final Exception e) {
			traceLog.log(Level.ERROR, strings[12], e);
			throw new UnexpectedDataStoreException(strings[13], e);
		}
		return rval;
	}

	@Override
	public int lookupCTKIPQRCodeLifeTime() throws DataNotFoundException {
		int rval = -1;
		try {
			final Map<String, Object> ctkipConfiguration = SecurityContext
			.doAsSystem(new TrustedConfigAction());

			final Integer configValue = (Integer) ctkipConfiguration
			.get(strings[28]);
			if (!skipChecks && configValue == null)
				return rval;
			rval = configValue;
		} catch (final DataNotFoundException e) {
			traceLog.log(Level.ERROR, strings[26], e);
			throw new DataNotFoundException(e.getLocalizedMessage(),
					strings[27]);

		} catch (final Exception e) {
			traceLog.log(Level.ERROR, strings[26], e);
			throw new UnexpectedDataStoreException(strings[27], e);
		}
		return rval;
	}

	@Override
	public String generateRandomActivationCode() {
		final int min = 10000000;
		final int max = Integer.MAX_VALUE;
		final int generatedCode = RandomUtils.randomIntBetween(min, max,
				secureRandom);

		final StringBuilder temp = new StringBuilder(strings[29]);
		temp.append(Integer.toString(generatedCode));
		return temp.toString();

	}

	/**
	 * Adds days to the given Date.
	 *
	 * @param currentDate
	 *            Date
	 * @param lifeTime
	 *            number of days, -1 for none
	 * @return Date, or null when lifeTime is -1
	 */
	private Date addDays(final Date currentDate, final int lifeTime) {

		final long day = 24L * 60L * 60L;
		final int milliseconds = 1000;

		// valid
		if (lifeTime != -1) {

			long sum = new Long(currentDate.getTime());
			final long products = (new Long(lifeTime)) * day * milliseconds;
			sum = sum + products;
			return (new Date(sum));
		} else {
			return null;
		}

	}

	/**
	 * Returns current principal name.
	 *
	 * @return String
	 */
	@Override
	public String getPrincipalInSession() {
		return SecurityContext.getCurrentPrincipal().getName();
	}

	private void updateTokenTerminateDate(final CTKIPAuthcode ctkipCode)
	throws DataNotFoundException, InvalidArgumentException,
	DuplicateDataException {

		try {

			Token token = tokenAdministration.lookupBySerialNumber(ctkipCode
					.getTokenSerialNum());

			if (!(skipChecks ? true : token.getTerminateDate() == null)) {
				return;
			}

			token.setTerminateDate(tokenAdministration
					.getSoftwareTokenTerminateDate(token));

			tokenAdministration.update(token);

		} catch (final UnexpectedDataStoreException e) {
			traceLog.log(Level.ERROR, strings[9], e);
			throw new InvalidArgumentException(strings[8], e
					.getCause().toString());
		} catch (final InsufficientPrivilegeException e) {
			traceLog.log(Level.ERROR, strings[9], e);
			throw new InvalidArgumentException(strings[8], e
					.getCause().toString());
		} catch (final ObjectInUseException e) {
			traceLog.log(Level.ERROR, strings[9], e);
			throw new InvalidArgumentException(strings[8], e
					.getCause().toString());
		} catch (final ConcurrentUpdateException e) {
			traceLog.log(Level.ERROR, strings[9], e);
			throw new InvalidArgumentException(strings[8], e
					.getCause().toString());
		}

	}

	public void setTokenAdministration(
			final TokenAdministration tokenAdministration) {
		this.tokenAdministration = tokenAdministration;
	}

	private static final String[] strings = { unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")),
		unscramble(scramble("")) };

	private static final char[] scramble(final String in) {
		final char[] out = in.toCharArray();
		if (out.length < 2) {
			out[0] = (char) (out[0] ^ 9);
		}
		return out;
	}

	private static final String unscramble(final char[] in) {
		final char[] out = in;
		final int len = out.length;
		final int mod = 5;
		for (int i = 0; i < len; i++) {
			int xor;
			switch (i % mod) {
			case 0:
				xor = 0xa;
				break;
			case 1:
				xor = 0x44;
				break;
			case 2:
				xor = 0x15;
				break;
			case 3:
				xor = 0x1;
				break;
			default:
				xor = 0x9;
			}
			out[i] = (char) (out[i] ^ xor);
		}
		return new String(out).intern();
	}

}
