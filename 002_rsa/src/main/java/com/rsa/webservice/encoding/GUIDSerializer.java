package com.rsa.webservice.encoding;

import com.rsa.common.GUID;

import java.io.IOException;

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
public class GUIDSerializer extends AbstractSimpleSerializer {
	private static final long serialVersionUID = 8723761802704552026L;

	protected String makeString(Object value) throws IOException {
		// A value of any other type fails with IOException naming its class. A null value fails
		// with NullPointerException while the message is built.
		if (!(value instanceof GUID))
			throw new IOException(" Can't serialize" + value.getClass().getName() + " with GUIDSerializer");
		// Text form is the GUID's typed string.
		return ((GUID)value).getTypedGuid();
	}

	public Element writeSchema(Class javaType, Types types) throws Exception {
		// Direct subclasses of GUID are described as empty extensions of GUID's schema type.
		return writeMySchema(GUID.class, javaType, types);
    }
}
