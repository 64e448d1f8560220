/*
 * Mutable holder for one authentication audit record: action, result, reason, an auxiliary message
 * key with its arguments, and the authenticator. Each value is set and read through plain
 * accessors, with no validation.
 */
package com.rsa.ims.authn.impl;

import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.authn.AuthnAuditLogDetails;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;

public class AuthnAuditLogDetailsImpl implements AuthnAuditLogDetails {
	private AuthnActionKey action;
	private Result result;
	private ReasonKey reason;
	private String auxMsgKey;
	private String[] auxMsgArgs;
	private Authenticator authenticator;
	
	public AuthnAuditLogDetailsImpl() {
	}
	
	public void setAction(AuthnActionKey action) {
		this.action = action;
	}
	public void setReason(ReasonKey reason) {
		this.reason = reason;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	public void setAuxiliaryMessageKey(String auxiliaryMessageKey) {
		auxMsgKey = auxiliaryMessageKey;
	}
	public void setAuxiliaryMessageArgs(String[] auxiliaryMessageValues) {
		// The array is kept by reference and the getter returns that same array, so changes made
		// by either side show through.
		auxMsgArgs = auxiliaryMessageValues;
	}
	public String getAuxiliaryMessageKey() {
		return auxMsgKey;
	}
	public String[] getAuxiliaryMessageArgs() {
		return auxMsgArgs;
	}
	public AuthnActionKey getAction() {
		return action;
	}
	public Result getResult() {
		return result;
	}
	public ReasonKey getReason() {
		return reason;
	}
	public void setAuthenticator(Authenticator authenticator) {
		this.authenticator = authenticator;
	}
	public Authenticator getAuthenticator() {
		return authenticator;
	}
}
