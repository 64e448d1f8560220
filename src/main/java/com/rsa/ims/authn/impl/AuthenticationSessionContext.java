/*
 * Keeps the state, authentication info and response of an authentication still pending for a
 * session as plain get/set properties.
 */
package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationState;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Pending authentication data kept with a session.
 * Serializable so it can be stored in the session.
 *
 */
public class AuthenticationSessionContext implements Serializable {
	private static final long serialVersionUID = -8719906651115366718L;

	private AuthenticationState pendingState;
	private AuthenticationInfo pendingAuthInfo;
	private AuthenticationContext pendingResponse;
	
	public AuthenticationInfo getPendingAuthInfo() {
		return pendingAuthInfo;
	}
	public void setPendingAuthInfo(AuthenticationInfo pendingAuthInfo) {
		this.pendingAuthInfo = pendingAuthInfo;
	}
	public AuthenticationState getPendingState() {
		return pendingState;
	}
	public void setPendingState(AuthenticationState pendingState) {
		this.pendingState = pendingState;
	}

	@Override
	public int hashCode() {
		// Hash and equality use only the pending info and state, so contexts that differ only in
		// pendingResponse are equal; both methods must stay on the same fields.
		return new HashCodeBuilder(-1818300741, -1860097775)
			.append(pendingAuthInfo)
			.append(pendingState)
			.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, and an instance of a subclass can compare equal.
		if (!(obj instanceof AuthenticationSessionContext)) {
			return false;
		}
		AuthenticationSessionContext castOther = (AuthenticationSessionContext) obj;
		return new EqualsBuilder()
			.append(pendingAuthInfo, castOther.pendingAuthInfo)
			.append(pendingState, castOther.pendingState)
			.isEquals();
	}

	public AuthenticationContext getPendingResponse() {
		return pendingResponse;
	}

	public void setPendingResponse(AuthenticationContext pendingResponse) {
		this.pendingResponse = pendingResponse;
	}
}
