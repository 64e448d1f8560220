package com.rsa.riat.ws.security;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;

import org.w3c.dom.Element;

/**
 * Username token authentication handler
 */
public class UNTAuthnHandler extends AuthnHandler {

	/**
	 * Authenicate the UserNameToken present in the WS-Security header against the authentication broker.
	 * 
	 * @param stsAuthnContext
	 *            {@link STSAuthenticationContext}
	 */
	@Override
	protected void doInvoke(STSAuthenticationContext stsAuthnContext, Element secHeader, AuthnInfo authnInfo) throws CoreException {

		// Without a username token, this handler only passes the request on. It never fails the
		// chain itself.
		WSSecurityInfo secInfo = stsAuthnContext.getWsSecInfo();

		if (secInfo.getUserNameToken() != null) {
			logger.log(Level.VERBOSE, "UNT found in security header");

			// The result goes into the shared authnInfo, which later handlers in the chain read.
			authenticate(stsAuthnContext, authnInfo);

			logger.log(Level.VERBOSE, "Copying attributes of resultant authnInfo to authn process chain authnInfo");
		}

		// The successor runs in every case, including after a failed authentication.
		successor.invoke(stsAuthnContext, secHeader, authnInfo);
	}

	/**
	 * The actual authentication part is done by doing the authentication request against Authentication broker.
	 * On success the user attributes are fetched and stored in the authnInfo.
	 * 
	 * @param stsAuthnContext
	 *            {@link STSAuthenticationContext}
	 * @param authnInfo
	 *            {@link AuthnInfo}
	 */
	private void authenticate(final STSAuthenticationContext stsAuthnContext, final AuthnInfo authnInfo) throws CoreException {
		AuthnRequest authnRequest = new AuthnRequest();
		authnRequest.setToken(stsAuthnContext.getWsSecInfo().getUserNameToken());
		authnRequest.setAuthnInfo(authnInfo);
		logger.log(Level.VERBOSE, "Calling Authn broker to validate UNT");
		authenticationBroker.authenticate(authnRequest);

		// Attributes are fetched only on a complete authentication. The principal takes precedence
		// over the user id. If neither is set, the attribute infos are set to null.
		if (AuthenticationStatus.AUTHENTICATION_COMPLETE.equals(authnInfo.getAuthenticationStatus())) {
			AttributeInfo[] attributes = null;

			Principal principal = authnInfo.getOpaque();
			if (principal != null) {
				attributes = fetchUserAttributes.fetch(principal);
			}
			else if (authnInfo.getUserId() != null) {
				attributes = fetchUserAttributes.fetch(authnInfo.getUserId());
			}

			authnInfo.setAttributeInfos(attributes);
		}
	}
}
