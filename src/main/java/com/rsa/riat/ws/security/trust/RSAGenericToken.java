package com.rsa.riat.ws.security.trust;

import java.security.cert.X509Certificate;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A token kept as the DOM element it was received in, such as a SAML 2.0 assertion inside a
 * RenewTarget, ValidateTarget or RequestedSecurityToken. A SAML token received in the Security
 * header also carries its parsed assertion, the certificates that confirm its subject and whether
 * it was issued through delegation.
 */
public class RSAGenericToken implements Token {

	/**
	 * The element is kept by reference, so later changes to the DOM show through getTokenValue.
	 */
	private final Element tokenElement;

	private final String type;

	private Object samlAssertion;

	/**
	 * The list is stored as given, so later changes by the caller are visible here.
	 */
	private List<X509Certificate> certificates;

	/**
	 * False unless setIsSAMLTokenDelegated(true) is called.
	 */
	private boolean samlTokenDelegated;

	/**
	 * The type is the namespace of the element, e.g. urn:oasis:names:tc:SAML:2.0:assertion for a
	 * SAML 2.0 assertion.
	 */
	public RSAGenericToken(Element tokenElement) {
		// An element with no namespace gives a null type.
		this(tokenElement, tokenElement.getNamespaceURI());
	}

	public RSAGenericToken(Element tokenElement, String type) {
		this.tokenElement = tokenElement;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * @return the token's DOM element
	 */
	public Object getTokenValue() {
		return tokenElement;
	}

	/**
	 * @return the parsed SAML assertion (an org.opensaml.saml2.core.Assertion), or null
	 */
	public Object getSamlAssertion() {
		return samlAssertion;
	}

	public void setSamlAssertion(Object samlAssertion) {
		this.samlAssertion = samlAssertion;
	}

	public List<X509Certificate> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<X509Certificate> certificates) {
		this.certificates = certificates;
	}

	public boolean isSAMLTokenDelegated() {
		return samlTokenDelegated;
	}

	public void setIsSAMLTokenDelegated(boolean samlTokenDelegated) {
		this.samlTokenDelegated = samlTokenDelegated;
	}
}
