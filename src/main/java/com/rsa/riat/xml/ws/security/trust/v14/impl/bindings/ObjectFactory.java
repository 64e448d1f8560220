package com.rsa.riat.xml.ws.security.trust.v14.impl.bindings;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the WS-Trust 1.4 binding package that WSTrustElementFactory lists in its JAXB
 * context. The token service reads and writes no WS-Trust 1.4 element, so it declares none.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Lets the package be listed in a JAXB context. It declares no factory methods.
	 */
	public ObjectFactory() {
	}
}
