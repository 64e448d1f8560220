/*
 * Writes RenewRestriction and DelegationRestriction conditions to DOM, tagging each with an
 * xsi:type under its own declared namespace prefix. Renew restrictions carry Count, Postdatable
 * and RenewExpired attributes, which RestrictionUnmarshaller reads back. Delegation restrictions
 * carry their Delegate children. Any other object gets nothing added.
 */
package com.rsa.riat.ws.security.saml2.elements;

import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * A thread-safe Marshaller for {@link RenewRestriction} objects.
 * 
 */
public class RestrictionMarshaller extends AbstractSAMLObjectMarshaller {

	/** {@inheritDoc} */
	protected void marshallAttributes(XMLObject xmlObject, Element documentRoot)
			throws MarshallingException {

		if (xmlObject instanceof RenewRestriction) {
			RenewRestriction renewRes = (RenewRestriction) xmlObject;
			XMLHelper.appendNamespaceDeclaration(documentRoot,
					"http://www.rsa.com/names/2009/12/std-ext/SAML2.0",
					"rsa");
			Attr attrib = XMLHelper.constructAttribute(
					documentRoot.getOwnerDocument(),
					"http://www.w3.org/2001/XMLSchema-instance", "type", "xsi");
			attrib.setValue("rsa:RenewRestrictionType");
			documentRoot.setAttributeNodeNS(attrib);

			// Count is omitted when null; otherwise a count of 3, for example, becomes Count="3".
			if (renewRes.getRenewalCount() != null) {
				documentRoot.setAttributeNS(null,
						"Count",
						Integer.toString(renewRes.getRenewalCount()));
			}

			// Written as Postdatable, the name RestrictionUnmarshaller reads back.
			documentRoot.setAttributeNS(null,
					"Postdatable",
					Boolean.toString(renewRes.getPostdatable()));

			// Boolean.toString takes a primitive, so both flags must be non-null here or unboxing
			// throws NullPointerException.
			documentRoot.setAttributeNS(null,
					"RenewExpired",
					Boolean.toString(renewRes.getRenewExpired()));
		} else if (xmlObject instanceof DelegationRestriction) {
			XMLHelper.appendNamespaceDeclaration(documentRoot,
					"urn:oasis:names:tc:SAML:2.0:conditions:delegation",
					"del");
			Attr attrib = XMLHelper.constructAttribute(
					documentRoot.getOwnerDocument(),
					"http://www.w3.org/2001/XMLSchema-instance", "type", "xsi");
			attrib.setValue("del:DelegationRestrictionType");
			documentRoot.setAttributeNodeNS(attrib);
		}
	}

	@Override
	protected void marshallElementContent(XMLObject xmlObject, Element domElement)
			throws MarshallingException {

		// RenewRestrictionImpl reports no children, so the default content handling is enough.
		if (xmlObject instanceof RenewRestriction) {
			super.marshallElementContent(xmlObject, domElement);
		} else if (xmlObject instanceof DelegationRestriction) {
			DelegationRestriction delRes = (DelegationRestriction) xmlObject;
			List<XMLObject> childElements = delRes.getOrderedChildren();
			// Repeats the namespace declaration and xsi:type that marshallAttributes sets for
			// delegation restrictions; setting them again replaces attributes of the same name.
			XMLHelper.appendNamespaceDeclaration(domElement,
					"urn:oasis:names:tc:SAML:2.0:conditions:delegation",
					"del");
			Attr attrib = XMLHelper.constructAttribute(
					domElement.getOwnerDocument(),
					"http://www.w3.org/2001/XMLSchema-instance", "type", "xsi");
			attrib.setValue("del:DelegationRestrictionType");
			domElement.setAttributeNodeNS(attrib);

			// Appends each Delegate's existing DOM, so every Delegate must already have been
			// marshalled to its own element.
			for (XMLObject childObject : childElements) {
				domElement.appendChild(childObject.getDOM());
			}
		}

	}
}
