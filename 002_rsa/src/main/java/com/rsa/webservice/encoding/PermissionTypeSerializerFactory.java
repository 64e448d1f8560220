/*
 * Registers PermissionTypeSerializer as the class Axis instantiates to serialize the given Java
 * and XML type.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

public class PermissionTypeSerializerFactory extends BaseSerializerFactory {

	public PermissionTypeSerializerFactory(Class javaType, QName xmlType) {
		super(PermissionTypeSerializer.class, xmlType, javaType);
	}

}
