package com.rsa.riat.ws.security.trust.util;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the WS-Trust marshaller its prefixes. The SAML 2.0 assertion namespace gets the prefix
 * "Assertion", which WSTrustElementFactoryImpl.replaceWithOriginalAssertion searches for in the
 * marshalled text.
 */
public class WSNamespacePrefixer extends NamespacePrefixMapper {

	/**
	 * Filled only in the static block and only read afterwards, so concurrent marshallers can
	 * share the map without locking.
	 */
	private static final Map<String, String> PREFIXES = new HashMap<String, String>();

	static {
		PREFIXES.put("http://docs.oasis-open.org/ws-sx/ws-trust/200512", "wst");
		PREFIXES.put("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "wsse");
		PREFIXES.put("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "wsu");
		PREFIXES.put("http://schemas.xmlsoap.org/ws/2004/09/policy", "wsp");
		PREFIXES.put("http://www.w3.org/2005/08/addressing", "wsa");
		PREFIXES.put("http://www.w3.org/2000/09/xmldsig#", "ds");
		PREFIXES.put("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
	}

	@Override
	public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
		String prefix = PREFIXES.get(namespaceUri);
		// Namespaces not in the map keep the marshaller's own suggestion. The requirePrefix flag
		// is not consulted.
		return (prefix != null) ? prefix : suggestion;
	}
}
