package com.rsa.webservice.encoding;

import com.rsa.common.PermissionType;

import java.beans.IntrospectionException;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.SimpleDeserializer;

/**
 * Turns element text into a PermissionType through PermissionType.getPermissionType.
 */
public class PermissionTypeDeserializer extends SimpleDeserializer {
	// constructor
	public PermissionTypeDeserializer(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	// the following method is invoked when the text content
	// of an XML element is to be transformed into a Java Object

	public Object makeValue(String str) throws Exception {
		// An xsi:nil element gives null without looking up the text.
		if (this.isNil) {
			return null;
		}

		try {
			PermissionType ret = PermissionType.getPermissionType(str);
			return ret;
		}
		catch (Exception e) {
			// Any lookup failure is rethrown as IntrospectionException carrying only the text of
			// the original exception.
			throw new IntrospectionException(e.toString());
		}
	}

}
