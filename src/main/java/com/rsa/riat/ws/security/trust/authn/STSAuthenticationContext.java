package com.rsa.riat.ws.security.trust.authn;

import com.rsa.riat.ws.security.WSSecurityInfo;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityToken;

/**
 * Simple container to hold the request securityToken and context
 * information for use with an {@link AuthnPlugin} that may exist.
 * The context is defined by the AuthnPlugin. 
 * The WSSecurityInfo is setup by the STS
 */
public class STSAuthenticationContext {

	private RequestSecurityToken rst;
	/**
	 * What goes here is defined by the plugin in use, so readers must cast it to the type that
	 * plugin expects.
	 */
	private Object context;
	private WSSecurityInfo wsSecInfo;
	private String requestType;
	
	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public RequestSecurityToken getRequestSecurityToken() {
		return this.rst;
	}
	
	public void setRequestSecurityToken(RequestSecurityToken rst) {
		this.rst = rst;
	}
	
	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}
	
	public WSSecurityInfo getWsSecInfo() {
		return wsSecInfo;
	}

	public void setWsSecInfo(WSSecurityInfo wsSecInfo) {
		this.wsSecInfo = wsSecInfo;
	}
	
	/**
	 * Throws NullPointerException if the request type is unset.
	 */
	public boolean validValidateRequest() {
		
		// Whitespace is trimmed before an exact, case-sensitive match on either Validate URI.
		boolean validValidateRequest = (this.requestType.trim()).equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Validate") ||
									(this.requestType.trim()).equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate") ? true : false;
		return validValidateRequest;
	}


}
