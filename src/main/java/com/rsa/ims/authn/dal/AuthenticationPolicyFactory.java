package com.rsa.ims.authn.dal;

import com.rsa.common.GUID;

public final class AuthenticationPolicyFactory {

	private AuthenticationPolicyFactory() {
		super();
	}

	/**
	 * 
	 * @param defaultAuthenticationPolicy the policy to copy the settings from.
	 * @param securityDomainId the guid of the security domain/realm.
	 * @return an instance of AuthenticationPolicy that is suitable for assigning to a newly created security domain/realm.
	 */
	public static AuthenticationPolicy getNewRealmDefaultAuthenticationPolicy(AuthenticationPolicy defaultAuthenticationPolicy,
		GUID securityDomainId) {
		// The copy keeps the source's guid, realm fields aside, so callers must not treat the
		// result as a separate stored row until it has been added.
		AuthenticationPolicy authPolicy = new AuthenticationPolicy(defaultAuthenticationPolicy, securityDomainId);
		return authPolicy;
	}
}
