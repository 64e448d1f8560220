/*
 * Wraps a list of token responses as the JAXB collection binding. The caller's list is kept for
 * typed access, and each of its entries is added to the inherited response list, which represents
 * the XML.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponse;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponseCollection;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RequestSecurityTokenResponseCollectionType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RequestSecurityTokenResponseType;

import java.util.Iterator;
import java.util.List;

public class RequestSecurityTokenResponseCollectionImpl
	extends RequestSecurityTokenResponseCollectionType
	implements RequestSecurityTokenResponseCollection {

	private List <RequestSecurityTokenResponse> rstrs = null;
	
	public RequestSecurityTokenResponseCollectionImpl(List<RequestSecurityTokenResponse> rstrs) {
		setRSTRs(rstrs);
	}

	/**
	 * @return the rstrs
	 */
	public List<RequestSecurityTokenResponse> getRSTRs() {
		return rstrs;
	}
	
	/**
	 * Each entry is cast to RequestSecurityTokenResponseType, so every entry must be a binding
	 * instance. A second call appends to the inherited list instead of replacing it, while
	 * getRSTRs returns only the latest list. A null list throws on iterator().
	 */
	public void setRSTRs(List <RequestSecurityTokenResponse> rstrs) {
		this.rstrs = rstrs;
		List <RequestSecurityTokenResponseType> rstrList =
			getRequestSecurityTokenResponse();
		Iterator<RequestSecurityTokenResponse> iterator = rstrs.iterator();
		while (iterator.hasNext()) {
			RequestSecurityTokenResponseType requestSecurityTokenResponse =
				(RequestSecurityTokenResponseType)iterator.next();
			rstrList.add(requestSecurityTokenResponse);
		}
	}

}
