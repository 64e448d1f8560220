package com.rsa.riat.xml.ws.security.trust.impl.bindings.ext;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory of the advice extension's element and types.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Holds the same namespace and local name as the XmlElementDecl on createAdviceSet. The two
	 * must change together.
	 */
	private final static QName ADVICE_SET_QNAME = new QName(
			"http://www.rsa.com/names/2009/12/std-ext/WS-Trust1.3/Advice", "AdviceSet");

	public ObjectFactory() {
	}

	public AdviceSetType createAdviceSetType() {
		return new AdviceSetType();
	}

	public AdviceType createAdviceType() {
		return new AdviceType();
	}

	public AttributeType createAttributeType() {
		return new AttributeType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link AdviceSetType }{@code >}
	 * representing the AdviceSet element
	 */
	@XmlElementDecl(namespace = "http://www.rsa.com/names/2009/12/std-ext/WS-Trust1.3/Advice", name = "AdviceSet")
	public JAXBElement<AdviceSetType> createAdviceSet(AdviceSetType value) {
		// A null scope makes this a global element. AdviceSetType has no root-element annotation,
		// so wrapping it here is how it is marshalled as AdviceSet.
		return new JAXBElement<AdviceSetType>(ADVICE_SET_QNAME, AdviceSetType.class, null, value);
	}
}
