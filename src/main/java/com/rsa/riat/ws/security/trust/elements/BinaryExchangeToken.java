package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.Token;

/**
 * WS-Trust BinaryExchange token: a base-64 blob of a negotiation (e.g. SPNEGO) exchanged between
 * the requestor and the STS within one context.
 */
public interface BinaryExchangeToken extends Token {

	/**
	 * The blob stays base-64 encoded here; getEncodingType names its encoding and getValueType the
	 * kind of negotiation.
	 */
	public String getValue();

	public String getValueType();

	public String getEncodingType();

	/**
	 * getContextId method returns the context id of the exchange the token belongs to
	 * 
	 * @return String
	 */
	public String getContextId();

	public void setContextId(String ctxId);

	public RequestSecurityToken getRequestSecurityToken();

	public void setRequestSecurityToken(RequestSecurityToken rst);
}
