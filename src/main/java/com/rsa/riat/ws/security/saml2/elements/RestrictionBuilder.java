/*
 * Creates Condition objects under the SAML 2.0 namespace and the Condition local name, choosing
 * the concrete class from a RestrictionElement value. RestrictionMarshaller later tells the two
 * types apart with instanceof.
 */
package com.rsa.riat.ws.security.saml2.elements;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.Condition;

/**
 * Builder of {@link Condition} objects.
 * 
 */
public class RestrictionBuilder extends AbstractSAMLObjectBuilder<Condition> {

	/**
	 * RENEW_RESTRICTION gives a RenewRestrictionImpl and DELEGATION_RESTRICTION a
	 * DelegationRestrictionImpl. Null or any other value falls through to buildObject(), which
	 * also yields a RenewRestrictionImpl.
	 */
	public Condition buildObject(RestrictionElement restrictionElement) {
		if (RestrictionElement.RENEW_RESTRICTION.equals(restrictionElement)) {
			return buildRenewRestriction(SAMLConstants.SAML20_NS,
					Condition.DEFAULT_ELEMENT_LOCAL_NAME,
					SAMLConstants.SAML20_PREFIX);
		} else if (RestrictionElement.DELEGATION_RESTRICTION.equals(restrictionElement)) {
			return buildDelegationRestriction(SAMLConstants.SAML20_NS,
					Condition.DEFAULT_ELEMENT_LOCAL_NAME,
					SAMLConstants.SAML20_PREFIX);
		} else {
			return buildObject();
		}

	}

	private Condition buildDelegationRestriction(String namespaceURI,
			String localName, String namespacePrefix) {
		return new DelegationRestrictionImpl(namespaceURI, localName,
				namespacePrefix);
	}

	public RenewRestriction buildRenewRestriction(String namespaceURI,
			String localName, String namespacePrefix) {
		return new RenewRestrictionImpl(namespaceURI, localName, namespacePrefix);
	}

	/** {@inheritDoc} */
	public Condition buildObject() {
		return buildObject(SAMLConstants.SAML20_NS,
				Condition.DEFAULT_ELEMENT_LOCAL_NAME,
				SAMLConstants.SAML20_PREFIX);
	}

	/** {@inheritDoc} */
	public Condition buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		// The generic factory path always returns a RenewRestrictionImpl with the given names.
		return new RenewRestrictionImpl(namespaceURI, localName, namespacePrefix);
	}

}
