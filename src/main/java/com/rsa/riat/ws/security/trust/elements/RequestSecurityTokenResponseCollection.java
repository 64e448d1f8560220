package com.rsa.riat.ws.security.trust.elements;

import java.util.List;

/**
 * Wraps several responses for replies that carry more than one result.
 */
public interface RequestSecurityTokenResponseCollection {

	/**
	 * getRSTRs method returns the list of RequestSecurityTokenResponse Objects
	 * 
	 * @return List<RequestSecurityTokenResponse>
	 */
	public List<RequestSecurityTokenResponse> getRSTRs();

	/**
	 * setRSTRs method sets the list of RequestSecurityTokenResponse Objects
	 * 
	 * @param rstrs
	 */
	public void setRSTRs(List<RequestSecurityTokenResponse> rstrs);
}
