/*
 * Rebuilds an RSAAdvice from DOM. An AdviceSource attribute sets the source, each child element is
 * added to the advice's child list, and text content is ignored.
 */
package com.rsa.riat.ws.security.saml2.elements;

import org.opensaml.common.SAMLObject;
import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.xml.XMLObject;
import org.w3c.dom.Attr;

/**
 * A thread-safe Unmarshaller for {@link RSAAdvice} objects.
 */
public class RSAAdviceUnmarshaller extends AbstractSAMLObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute) {
		RSAAdvice rsaAdvice = (RSAAdvice) xmlObject;

		// Matches on local name only, so an AdviceSource attribute in any namespace is taken; all
		// other attributes are dropped.
		if (attribute.getLocalName().equals("AdviceSource")) {
			rsaAdvice.setAdviceSource(attribute.getValue());
		}

	}

	/** {@inheritDoc} */
	protected void processAttribute(SAMLObject obj, Attr attribute) {
		RSAAdvice rsaAdvice = (RSAAdvice) obj;

		if (attribute.getLocalName().equals("AdviceSource")) {
			rsaAdvice.setAdviceSource(attribute.getValue());
		}
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) {
		RSAAdvice rsaAdvice = (RSAAdvice) parentXMLObject;
		// Each child must be an Attribute; any other type fails this cast with ClassCastException.
		Attribute attribute = (Attribute) childXMLObject;
		rsaAdvice.getChildren().add(attribute);
	}

	@Override
	protected void processElementContent(XMLObject xmlObject,
			String elementContent) {
		// No implementation
	}
}
