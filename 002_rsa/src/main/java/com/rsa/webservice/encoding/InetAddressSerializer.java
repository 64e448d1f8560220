package com.rsa.webservice.encoding;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Serializes types from the canonical text form. In a situation where a
 * faithful object serialization framework would be used (such as Java
 * Object or SOAP Encoding), IMS supports two forms. One is a simple and
 * stable form that is suitable for publicly accessible web services. The
 * other is suitable for communication only between IMS client and server
 * (to presereve the fidelity of the object models). The primary exception
 * are the ISO Java implementations, which only support these simple text
 * forms.
 */
public class InetAddressSerializer extends AbstractSimpleSerializer {
	private static final long serialVersionUID = 4510778709636418371L;

	protected String makeString(Object value) throws IOException {
		// A value of any other type fails with IOException naming its class. A null value fails
		// with NullPointerException while the message is built.
		if (!(value instanceof InetAddress))
			throw new IOException(" Can't serialize" + value.getClass().getName() + " with InetAddressSerializer");
		return ((InetAddress)value).getHostAddress();
	}

	public Element writeSchema(Class javaType, Types types) throws Exception {
		// Direct subclasses of InetAddress are described as extensions of its schema type.
		return writeMySchema(InetAddress.class, javaType, types);
    }
}
