/*
 * Authenticates a WS-Trust username/password request. It first checks the token's shape, then
 * looks up the IMS principal by the submitted name and has IMSUtil verify the password. It then
 * resolves the principal's identity-source domain to build the user ID it writes into the
 * request's AuthnInfo. Each rejection thrown or rethrown here first records a FAIL audit event
 * carrying the submitted name.
 */
package com.rsa.riat.ws.security.trust.authn.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.UserDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSAuthnActionKey;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.STSReasonKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.utils.PrincipalUtil;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPlugin;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.elements.UserNameToken;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Authenticates a UserNameToken by validating its password against the
 * matching IMS principal.
 */
public class UserNamePasswordPlugin implements AuthnPlugin {

	private static final TraceLog logger = TraceLog
			.getTraceLogger(UserNamePasswordPlugin.class);

	/**
	 * Generic text for all failures except an unsupported password type, so the message does not
	 * reveal which check failed.
	 */
	private static String authn_failed_message = "Authentication failed";
	/**
	 * Instance of IMSUtil
	 */
	@Autowired(required = true)
	private IMSUtil imsUtil;

	private AuditLog auditLogger = AuditLogFactory
			.getLog(UserNamePasswordPlugin.class);

	@Override
	public AuthnInfo authenticate(AuthnRequest authnRequest)
			throws CoreException {
		
		logger.log(Level.VERBOSE, "Inside UserNamePasswordPlugin");
		// Expects token to be an UserNamePassword
		Token token = authnRequest.getToken();
		// A token that is not a UserNameToken fails here with ClassCastException, before
		// validation or any audit event.
		UserNameToken unPass = (UserNameToken) token;

		String dnqUserName = null;
		String domainName = null;

		// Shape checks run before the principal lookup, so blank names, null passwords,
		// unsupported password types and names ending in a bare '@' never reach IMS.
		validateUserNamePassword(unPass);
		// The lookup uses the submitted name unchanged, including any '@domain' part.
		Principal imsPrincipal = imsUtil.getIMSPrincipal(
				unPass.getUsernameString(), PrincipalStates.NO_STATE_CHECK);

		logger.log(Level.VERBOSE, "validating credentials");

		if (PrincipalUtil.verifyIfDNQUsername(unPass.getUsernameString())) {
			domainName = PrincipalUtil.getDomainNameFromDNQUsername(unPass
					.getUsernameString());
		}

		String userName = imsPrincipal.getUserID();

		// Password verification is delegated to IMSUtil; on rejection the failure is traced and
		// audited, then the same exception is rethrown unchanged.
		try {
			validateUserNamePassword(imsPrincipal, unPass.getPassword());
		} catch (AuthnPluginException authnPluginException) {
			logger.log(Level.ERROR, authn_failed_message,
					authnPluginException);
			logAuthnEventException(unPass.getUsernameString());
			throw authnPluginException;
		}

		try {
			// The domain comes from the principal's identity source, not from the submitted name:
			// principal jdoe in a source whose domain is corp yields jdoe@corp, and a null domain
			// yields plain jdoe.
			domainName = getDomainName(imsPrincipal.getIdentitySource());

			if (null != domainName) {
				dnqUserName = userName + "@" + domainName;
			} else {
				dnqUserName = userName;
			}
		} catch (UnexpectedDataStoreException unexpectedDataStoreException) {
			logger.log(Level.ERROR, authn_failed_message,
					unexpectedDataStoreException);
			logAuthnEventException(unPass.getUsernameString());
			throw new AuthnPluginException(authn_failed_message,
					STSMessageKey.STS_AUTHENTICATION_FAILED,
					unexpectedDataStoreException);
		} catch (DataNotFoundException idsInfoNotFoundException) {
			logger.log(Level.ERROR, authn_failed_message,
					idsInfoNotFoundException);
			logAuthnEventException(unPass.getUsernameString());
			throw new AuthnPluginException(authn_failed_message,
					STSMessageKey.STS_AUTHENTICATION_FAILED,
					idsInfoNotFoundException);
		}

		// The request's own AuthnInfo is filled in and returned, so the caller sees the result on
		// the object it passed in.
		AuthnInfo authnInfo = authnRequest.getAuthnInfo();

		authnInfo.setUserId(dnqUserName);
		// Reports the SAML 2.0 PasswordProtectedTransport class as the only method used.
		authnInfo
				.setAuthnMethods(new String[] { "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport" });
		authnInfo
				.setAuthenticationStatus(AuthenticationStatus.AUTHENTICATION_COMPLETE);

		// Stores the resolved IMS principal as the opaque value alongside the user ID and the
		// original token.
		authnInfo.setOpaque(imsPrincipal);

		authnInfo.setToken(token);

		return authnInfo;

	}

	/**
	 * Writes a FAIL audit event for token issuance with an empty user name; the submitted name
	 * goes in the fifth argument unchanged, so it is null when the name was missing.
	 */
	private void logAuthnEventException(String userID) {

		UserDetails userDetails = new SimpleUserDetails("" /* username */,
				null /* orgname */, null /* traceInfo */,
				null /* host */, userID, null/* host address */,
				null /* session */);

		auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT,
				com.rsa.ims.logging.auditsys.Result.FAIL,
				STSReasonKey.STS_AUTHENTICATION_FAILED, userDetails, null,
				null, new String[] {});
	}

	/**
	 * Validates the UserNamePassword Token
	 * 
	 * @param unPass
	 * @throws WSSESecurityException
	 */
	private void validateUserNamePassword(UserNameToken unPass)
			throws WSSESecurityException {
		// Rejects a null or whitespace-only name and a null password; an empty password string
		// passes this check and is left to IMS.
		if ((unPass.getUsernameString() == null)
				|| (unPass.getUsernameString().trim().equals(""))
				|| (unPass.getPassword() == null)) {
			logger.log(Level.ERROR, "User Name or Password is missing");
			logAuthnEventException(unPass.getUsernameString());
			throw new WSSESecurityException(authn_failed_message,
					STSMessageKey.STS_AUTHENTICATION_FAILED,
					"InvalidSecurityToken");
		} else {
			// A missing password type is accepted as plain text; any type other than the
			// PasswordText URI, compared after trimming, is rejected with its own message key.
			if ((unPass.getPassword_type() != null)
					&& !(unPass
							.getPassword_type()
							.trim()
							.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText"))) {
				String message = "Password Type not supported";
				logger.log(Level.ERROR, message + "::"
						+ unPass.getPassword_type());
				logAuthnEventException(unPass.getUsernameString());
				throw new WSSESecurityException(message,
						STSMessageKey.PWD_TYP_NOT_SUPPORTED,
						"InvalidSecurityToken");
			}

			// A name containing '@' must have non-blank text after the first '@': 'jdoe@' and
			// 'jdoe@  ' are rejected, while 'jdoe@corp' passes.
			if (unPass.getUsernameString().contains("@")) {
				String domainName = StringUtils.substringAfter(
						unPass.getUsernameString(), "@");

				if ((domainName == null) || (domainName.trim().equals(""))) {
					logAuthnEventException(unPass.getUsernameString());
					throw new WSSESecurityException(authn_failed_message,
							STSMessageKey.STS_AUTHENTICATION_FAILED,
							"InvalidSecurityToken");
				}
			}

		}

	}

	/**
	 * Delegates the domain lookup to IMSUtil; authenticate turns both checked exceptions into
	 * AuthnPluginException.
	 */
	private String getDomainName(final GUID sourceGUID)
			throws UnexpectedDataStoreException, DataNotFoundException {
		return imsUtil.getDomainName(sourceGUID);
	}

	private void validateUserNamePassword(Principal imsPrincipal,
			String password) throws AuthnPluginException {
		imsUtil.validateUserNamePassword(imsPrincipal, password);
	}

}
