package com.rsa.riat.ws.security.saml2.elements;

import com.rsa.riat.ws.security.saml2.SAML20Constants;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * Builder of {@link RSAAdvice} objects.
 * 
 */
public class RSAAdviceBuilder extends AbstractSAMLObjectBuilder<RSAAdvice> {

	/** {@inheritDoc} */
	public RSAAdvice buildObject() {
		// Namespace URI, local name and prefix all come from SAML20Constants.
		return buildObject(SAML20Constants.RSA_NS_URI, SAML20Constants.RSA_ADVICE_LOCAL_NAME,
				SAML20Constants.RSA_NS_PREFIX);
	}

	/** {@inheritDoc} */
	public RSAAdvice buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Every name triple gives an RSAAdviceImpl, whatever names are passed.
		return new RSAAdviceImpl(namespaceURI, localName, namespacePrefix);
	}
}
