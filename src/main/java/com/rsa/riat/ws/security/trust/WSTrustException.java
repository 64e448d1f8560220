package com.rsa.riat.ws.security.trust;

import com.rsa.riat.core.CoreException;

/**
 * WSTrustException wraps and holds additional information of underlying exceptions
 * It extends the {@link CoreException} base class to provide additional contextual information to support error resolution.
 */
public class WSTrustException extends CoreException {
	
	/**
	 * Keep this fixed so serialised instances stay compatible.
	 */
	private static final long serialVersionUID = 5545437172038388906L;

	/**
	 * WSTrustException constructor
	 * @param msg
	 * @param msgKey
	 */
	public WSTrustException(String msg, String msgKey) {
		// No fault code is passed here; whatever CoreException does when the code is absent
		// applies.
		super(msg, msgKey);
	}
	
	/**
	 * @param msg - message
	 * @param msgKey  - message key
	 * @param wsTrustFaultCode  - WS-Trust fault code
	 */
	public WSTrustException(String msg, String msgKey, String wsTrustFaultCode) {
		super(msg, msgKey, wsTrustFaultCode);
	}
	
	/**
	 * WSTrustException constructor supporting Spring framework resources 
	 * @param msg
	 * @param msgKey
	 * @param wsTrustFaultCode
	 * @param cause
	 * @param params
	 */
	public WSTrustException(String msg, String msgKey, String wsTrustFaultCode, Throwable cause, Object... params) {
		// The params are passed through for message formatting against msgKey.
		super(msg, msgKey, wsTrustFaultCode, cause, params);
	}
	

}
