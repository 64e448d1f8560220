/*
 * Registers PermissionTypeDeserializer as the class Axis instantiates to deserialize the given
 * Java and XML type.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

public class PermissionTypeDeserializerFactory extends BaseDeserializerFactory {
	public PermissionTypeDeserializerFactory(Class javaType, QName xmlType) {
		super(PermissionTypeDeserializer.class, xmlType, javaType);
	}

}
