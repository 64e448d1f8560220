/*
 * Bundles what an AuthnPlugin's authenticate call receives: the STS authentication context, the
 * token to check, a separate proof-of-possession token and an AuthnInfo. The accessors store and
 * return references as given with no checks, so unset fields stay null.
 */
package com.rsa.riat.ws.security.trust.authn;

import com.rsa.riat.ws.security.trust.Token;

/**
 * Encapsulation object for
 * {@link AuthnPlugin#authenticate(AuthnRequest)} for the request
 * information
 */
public class AuthnRequest {
	private STSAuthenticationContext authnContext;
	private Token token;
	/**
	 * Held apart from token, so setting one never overwrites the other.
	 */
	private Token proofOfPossessionToken;
	private AuthnInfo authnInfo;
	
	public STSAuthenticationContext getAuthnContext() {
		return authnContext;
	}

	public void setAuthnContext(STSAuthenticationContext authnContext) {
		this.authnContext = authnContext;
	}

	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
         this.token = token;		
	}
	
	
	public Token getProofOfPossessionToken() {
		return this.proofOfPossessionToken;
	}
	

	public void setProofOfPossessionToken(Token pop) {
		this.proofOfPossessionToken = pop;
		
	}
	
	public AuthnInfo getAuthnInfo() {
		return authnInfo;
	}

	public void setAuthnInfo(AuthnInfo authnInfo) {
		this.authnInfo = authnInfo;
	}


}
