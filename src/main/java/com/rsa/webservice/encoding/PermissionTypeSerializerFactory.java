package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * PermissionType serializer factory.
 * 
 */
public class PermissionTypeSerializerFactory extends BaseSerializerFactory {

    /**
     * @param javaType the class type that is used to derive the value
     * @param xmlType the QName of the serialized data
     */
    public PermissionTypeSerializerFactory(Class javaType, QName xmlType) {
        // PermissionTypeSerializer is the class the base factory instantiates for this mapping.
        super(PermissionTypeSerializer.class, xmlType, javaType);
    }

}
