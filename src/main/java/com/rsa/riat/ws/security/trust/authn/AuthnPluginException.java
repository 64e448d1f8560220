package com.rsa.riat.ws.security.trust.authn;

import com.rsa.riat.core.CoreException;

/**
 * 
 * An exception for use with
 * {@link AuthnPlugin#authenticate(AuthnRequest)}
 */
public class AuthnPluginException extends CoreException {

	
	/**
	 * Keep this fixed so serialised instances stay compatible.
	 */
	private static final long serialVersionUID = 1592891533701622445L;

    /**
     * AuthnPluginException Constructor 
     * @param msg
     * @param msgKey
     */
    public AuthnPluginException(String msg, String msgKey) {
        super(msg, msgKey);
    }
    
    /**
     * @param msg - message
     * @param msgKey  - message key
     * @param wsTrustFaultCode  - WS-Trust fault code
     */
    public AuthnPluginException(String msg, String msgKey, String wsTrustFaultCode) {
		super(msg, msgKey, wsTrustFaultCode);
	}
    
    
   /**
    * AuthnPluginException Constructor 
    * @param msg
    * @param msgKey
    * @param cause
    * @param params
    */
	public AuthnPluginException(String msg, String msgKey, Throwable cause,
			Object... params) {
		// There is no fault code on this path, so getWSTrustFaultCode reports
		// FailedAuthentication.
		super(msg, msgKey, cause, params);
	}
	
	/**
	 * AuthnPluginException Constructor to support Spring framework resources
	 * @param msg
	 * @param msgKey
	 * @param wsTrustFaultCode
	 * @param cause
	 * @param params
	 */
	public AuthnPluginException(String msg, String msgKey, String wsTrustFaultCode, Throwable cause, Object... params) {
		super(msg, msgKey, wsTrustFaultCode, cause, params); 
	}

	/**
	 * An unset fault code falls back to FailedAuthentication.
	 */
	@Override
	public String getWSTrustFaultCode() {
		if(null != wsTrustFaultCode)
			return wsTrustFaultCode;
		return "FailedAuthentication";
	}
	
}
