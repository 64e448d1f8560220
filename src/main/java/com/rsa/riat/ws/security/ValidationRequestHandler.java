/*
 * Authentication-chain step that sets the status to AUTHENTICATION_COMPLETE when the context
 * reports a valid validate request, and in every case hands the request on to the successor.
 */
package com.rsa.riat.ws.security;

import com.rsa.riat.core.CoreException;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;

import org.w3c.dom.Element;

public class ValidationRequestHandler extends AuthnHandler {

	@Override
	protected void doInvoke(STSAuthenticationContext stsAuthnContext, Element secHeader, AuthnInfo authnInfo) throws CoreException {

		if (stsAuthnContext.validValidateRequest()) {
			authnInfo.setAuthenticationStatus(AuthenticationStatus.AUTHENTICATION_COMPLETE);
		}

		successor.invoke(stsAuthnContext, secHeader, authnInfo);
	}
}
