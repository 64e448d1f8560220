package com.rsa.riat.ws.security.saml2.elements;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.Attribute;

/**
 * Builder of {@link RSAAttributeImpl} objects.
 * 
 */
public class RSAAttributeBuilder extends AbstractSAMLObjectBuilder<Attribute> {

	/** {@inheritDoc} */
	public Attribute buildObject() {
		// The element is a plain SAML 2.0 Attribute by name, but it is built as RSAAttributeImpl.
		return buildObject(SAMLConstants.SAML20_NS, Attribute.DEFAULT_ELEMENT_LOCAL_NAME,
				SAMLConstants.SAML20_PREFIX);
	}

	/** {@inheritDoc} */
	public Attribute buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Always returns the RSA subclass, whatever names are passed.
		return new RSAAttributeImpl(namespaceURI, localName, namespacePrefix);
	}
}
