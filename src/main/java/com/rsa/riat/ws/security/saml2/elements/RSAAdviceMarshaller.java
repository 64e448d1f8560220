/*
 * Writes an RSAAdvice's AdviceSource onto its DOM element as an attribute with no namespace.
 */
package com.rsa.riat.ws.security.saml2.elements;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.w3c.dom.Element;

/**
 * A thread-safe marshaller for {@link RSAAdvice}.
 * 
 */
public class RSAAdviceMarshaller extends AbstractSAMLObjectMarshaller {

	/**
	 * {@inheritDoc}
	 *
	 * Marshals the AdviceSource attribute.
	 */
	protected void marshallAttributes(XMLObject samlObject, Element domElement)
	throws MarshallingException {
		RSAAdvice rsaAdvice = (RSAAdvice) samlObject;

		String attributeValue = rsaAdvice.getAdviceSource();

		// A null source leaves the attribute out, so unmarshalling the result gives back a null
		// AdviceSource.
		if (attributeValue != null) {
			domElement.setAttributeNS(null, "AdviceSource",
					attributeValue);
		}
	}
}
