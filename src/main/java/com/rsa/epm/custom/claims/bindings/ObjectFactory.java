package com.rsa.epm.custom.claims.bindings;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.rsa.epm.custom.claims.bindings package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The namespace here must match the one in the XmlElementDecl below and in package-info, or
	 * the wrapped element will not bind to the declared ClaimType element.
	 */
	private final static QName CLAIM_TYPE_QNAME = new QName(
			"http://www.rsa.com/names/2009/01/std-ext/WS-Trust1.3/Claims", "ClaimType");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
	 * com.rsa.epm.custom.claims.bindings
	 * 
	 */
	public ObjectFactory() {}

	 /**
	 * Create an instance of {@link ClaimType }
	 * 
	 */
	public ClaimType createClaimType() {
		// Each call returns a new empty instance, so callers never share state through the
		// factory.
		return new ClaimType();
	}


	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ClaimType }{@code >}
	 * representing the ClaimType element 
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.rsa.com/names/2009/01/std-ext/WS-Trust1.3/Claims", name = "ClaimType")
	public JAXBElement<ClaimType> createClaimType(ClaimType value) {
		// A null scope marks ClaimType as a global element. The value is wrapped as given, so a
		// null value yields an element with no content.
		return new JAXBElement<ClaimType>(CLAIM_TYPE_QNAME, ClaimType.class, null, value);
	}
}
