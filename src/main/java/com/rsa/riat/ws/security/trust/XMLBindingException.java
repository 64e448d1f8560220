package com.rsa.riat.ws.security.trust;

import com.rsa.riat.core.CoreException;

/**
 * XMLBindingException wraps and holds additional information of underlying exceptions
 * It extends the {@link CoreException} base class to provide additional contextual information to support error resolution.
 */
public class XMLBindingException extends CoreException {

	/**
	 * Keep this fixed so serialised instances stay compatible.
	 */
	private static final long serialVersionUID = 2454675102326572756L;


	/**
	 * XMLBindingException Constructor
	 * @param msg
	 * @param msgKey
	 */
	public XMLBindingException(String msg, String msgKey) {
		super(msg, msgKey);
	}
	
	/**
	 * @param msg - message
	 * @param msgKey  - message key
	 * @param wsTrustFaultCode  - WS-Trust fault code
	 */
	public XMLBindingException(String msg, String msgKey, String wsTrustFaultCode) {
		super(msg, msgKey, wsTrustFaultCode);
	}
	
	
	/**
	 * XMLBindingException Constructor supporting Spring framework resources
	 * @param msg
	 * @param msgKey
	 * @param wsTrustFaultCode
	 * @param cause
	 * @param params
	 */
	public XMLBindingException(String msg, String msgKey, String wsTrustFaultCode, Throwable cause, Object... params) {
		super(msg, msgKey, wsTrustFaultCode, cause, params);
	}

	/**
	 * An unset fault code falls back to InvalidRequest, so binding failures always report a
	 * WS-Trust fault.
	 */
	@Override
	public String getWSTrustFaultCode() {
		if(null != wsTrustFaultCode)
			return wsTrustFaultCode;
		// This is the default when the constructor was given a null fault code.
		return "InvalidRequest";
	}


}
