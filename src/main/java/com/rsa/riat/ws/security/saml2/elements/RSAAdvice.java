package com.rsa.riat.ws.security.saml2.elements;

import java.util.List;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * rsa:RSAAdvice element of a SAML 2.0 Advice: the attributes given by one advice source.
 */
public interface RSAAdvice extends SAMLObject {

	/**
	 * The child elements of this advice, added through this list.
	 */
	public List<XMLObject> getChildren();

	/**
	 * The source this advice came from; may be null.
	 */
	public String getAdviceSource();

	public void setAdviceSource(String newAdviceSource);
}
