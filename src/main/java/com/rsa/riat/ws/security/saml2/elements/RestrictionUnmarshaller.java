/*
 * Reads the Count, Postdatable and RenewExpired attributes back into a RenewRestriction; other
 * objects and other attribute names are ignored.
 */
package com.rsa.riat.ws.security.saml2.elements;

import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.w3c.dom.Attr;

/**
 * A threadsafe unmarshaller for {@link RenewRestriction} objects.
 * 
 */
public class RestrictionUnmarshaller extends AbstractSAMLObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute) {

		if (xmlObject instanceof RenewRestriction) {
			RenewRestriction renewRes = (RenewRestriction) xmlObject;
			if (attribute.getLocalName().equals(
					"Count")) {
				// A non-numeric Count throws NumberFormatException, and a negative one is rejected
				// by setRenewalCount with IllegalArgumentException.
				renewRes.setRenewalCount(Integer.valueOf(attribute.getValue()));
			} else if (attribute.getLocalName().equals(
					"Postdatable")) {
				// Any value other than "true", ignoring case, yields false, so "yes" sets
				// Postdatable to false.
				renewRes.setPostdatable(Boolean.valueOf(attribute.getValue()));
			} else if (attribute.getLocalName().equals(
					"RenewExpired")) {
				renewRes.setRenewExpired(Boolean.valueOf(attribute.getValue()));
			}
		}
	}

}
